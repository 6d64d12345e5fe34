/*
 * Drives a library list through a stack of sections, each a LibraryLoaderInfo with its own loader
 * id. Tapping an artist row opens its albums, an album or genre row opens its songs, and a song
 * row plays the section. Each open pushes a section and restarts its loader, and onContentLoaded
 * shows only the result whose id equals pendingLoader, so late results from sections already left
 * are dropped. Back pops the top section, destroys its loader and reopens the section below it.
 * Subclasses choose the starting type and the songs filter.
 */
package prirelor.gmmp.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import prirelor.gmmp.adapters.LibraryCursorAdapter;
import prirelor.gmmp.core.MusicService;
import prirelor.gmmp.data.DataManager;
import prirelor.gmmp.data.model.MediaTrack;
import prirelor.gmmp.data.provider.query.MediaUris;
import prirelor.gmmp.data.query.MediaQuery;
import prirelor.gmmp.fragments.listeners.BackKeyListener;
import prirelor.gmmp.loaders.LibraryCursorLoader;
import prirelor.gmmp.loaders.LibraryLoadResult;
import prirelor.gmmp.loaders.LibraryLoaderInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

/**
 * A library page (albums here; artists, genres and songs in the subclasses): its list, and the
 * sections opened from it (an artist's albums, an album's songs), Back going out again. Choosing
 * a song plays the section's songs from it.
 */
public class AbstractLibraryFragment extends Fragment
        implements LoaderManager.LoaderCallbacks<LibraryLoadResult>, AdapterView.OnItemClickListener, BackKeyListener {
    /**
     * Static, so ids are unique across every instance of this class and its subclasses; it starts
     * at 100 and only ever grows.
     */
    private static int nextLoaderId = 100;

    protected View rootView;
    /** The id of the loader of the section shown. */
    protected int pendingLoader = -1;
    protected ListView listView;
    protected LibraryCursorAdapter adapter;

    /**
     * The top of the stack is the section on screen; the bottom is the page's own root section,
     * which Back never pops.
     */
    private final Stack<LibraryLoaderInfo> sections = new Stack<>();
    /**
     * Maps each loader id to its section, so onCreateLoader can build the loader that section asks
     * for.
     */
    private final HashMap<Integer, LibraryLoaderInfo> loaders = new HashMap<>();

    /**
     * The page's own section type (LibraryLoaderInfo.TYPE_...).
     */
    protected int getLibraryType() {
        return LibraryLoaderInfo.TYPE_ALBUMS;
    }

    /**
     * The songs filter of the page's songs loaders.
     */
    protected int getFilter() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getActivity());
        // The list is given android.R.id.list so that onActivityCreated can find it by that id.
        list.setId(android.R.id.list);
        rootView = list;
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listView = rootView.findViewById(android.R.id.list);
        if (listView != null) {
            listView.setOnItemClickListener(this);
            listView.setFastScrollEnabled(true);
        }
        // The root section has no parent, which is marked by the parent id -1L and the parent type
        // -1.
        openSection(new LibraryLoaderInfo(newLoaderId(), getLibraryType(), -1L, -1, getFilter()));
    }

    /**
     * synchronized makes the read and the increment one step, so two callers never get the same
     * id.
     */
    private static synchronized int newLoaderId() {
        return nextLoaderId++;
    }

    /**
     * Shows a section (loading it).
     */
    protected void openSection(LibraryLoaderInfo info) {
        sections.push(info);
        loaders.put(info.getLoaderId(), info);
        pendingLoader = info.getLoaderId();
        // restartLoader, unlike initLoader, discards any loader already holding this id and loads
        // again, so a reopened section always gets fresh rows.
        LoaderManager.getInstance(this).restartLoader(info.getLoaderId(), null, this);
    }

    /**
     * Whether the loader is the one of the section shown.
     */
    public boolean isPending(int loaderId) {
        return pendingLoader == loaderId;
    }

    protected LibraryLoaderInfo getSection() {
        return sections.isEmpty() ? null : sections.peek();
    }

    @Override
    public Loader<LibraryLoadResult> onCreateLoader(int id, Bundle args) {
        LibraryLoaderInfo info = loaders.get(id);
        if (info == null) {
            // An id with no entry in loaders falls back to the page's own root section.
            info = new LibraryLoaderInfo(id, getLibraryType(), -1L, -1, getFilter());
        }
        return new LibraryCursorLoader(getActivity(), info);
    }

    @Override
    public void onLoadFinished(Loader<LibraryLoadResult> loader, LibraryLoadResult data) {
        onContentLoaded(loader, data);
    }

    /**
     * Shows the rows of the section in front; results of sections left are not shown.
     */
    public void onContentLoaded(Loader<LibraryLoadResult> loader, LibraryLoadResult data) {
        // Results from any loader other than pendingLoader are dropped, as are results that arrive
        // after onDestroyView has cleared listView.
        if (data == null || ((LibraryCursorLoader) loader).getConfig().getId() != pendingLoader || listView == null) {
            return;
        }
        Cursor cursor = data.cursorSource.getCursor();
        // The adapter is created only once; after that only its cursor is swapped, so the list
        // keeps the same adapter from one section to the next.
        if (adapter == null) {
            adapter = new LibraryCursorAdapter(getActivity(), cursor);
            listView.setAdapter(adapter);
        } else {
            adapter.swapCursor(cursor);
        }
        adapter.setExtras(data.extras);
    }

    @Override
    public void onLoaderReset(Loader<LibraryLoadResult> loader) {
        if (adapter != null && ((LibraryCursorLoader) loader).getConfig().getId() == pendingLoader) {
            // Only the cursor of the section on screen is cleared; resets of other loaders leave
            // the list as it is.
            adapter.swapCursor(null);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LibraryLoaderInfo section = getSection();
        if (section == null) {
            return;
        }
        switch (section.getType()) {
            case LibraryLoaderInfo.TYPE_ARTISTS:
                // An artist row opens that artist's albums: the row id becomes the parent id with
                // parent type TYPE_ARTISTS, and the filter is 0 rather than getFilter().
                openSection(new LibraryLoaderInfo(newLoaderId(), LibraryLoaderInfo.TYPE_ALBUMS, id, LibraryLoaderInfo.TYPE_ARTISTS, 0));
                break;
            case LibraryLoaderInfo.TYPE_ALBUMS:
            case LibraryLoaderInfo.TYPE_GENRES:
                // Album and genre rows open their songs, with the current section type as the
                // parent type, so playSection can later choose the matching query.
                openSection(new LibraryLoaderInfo(newLoaderId(), LibraryLoaderInfo.TYPE_SONGS, id, section.getType(), getFilter()));
                break;
            default:
                // Any other section type, meaning songs, plays the section starting from the
                // tapped row.
                playSection(section, position);
                break;
        }
    }

    /**
     * Plays the songs of a songs section from one of them.
     */
    protected void playSection(LibraryLoaderInfo section, int position) {
        // Nothing plays when either the service or the media query is unavailable.
        MusicService service = PageService.of(this);
        MediaQuery query = DataManager.getInstance().getMediaQuery();
        if (service == null || query == null) {
            return;
        }
        ArrayList<MediaTrack> tracks;
        long parent = section.getParentId();
        // A negative parent id, such as the -1L of the root section, forces the default case, so
        // all tracks are played.
        switch (parent >= 0 ? section.getParentType() : -1) {
            case LibraryLoaderInfo.TYPE_ARTISTS:
                tracks = query.getTracks(getActivity(), MediaUris.forArtist(getActivity(), parent));
                break;
            case LibraryLoaderInfo.TYPE_ALBUMS:
                tracks = query.getTracks(getActivity(), MediaUris.forAlbum(getActivity(), parent));
                break;
            case LibraryLoaderInfo.TYPE_GENRES:
                tracks = query.getTracks(getActivity(), MediaUris.forGenre(getActivity(), parent));
                break;
            default:
                tracks = query.getTracks(getActivity(), MediaUris.forAllTracks(getActivity()));
                break;
        }
        // The list's order is by title; the track chosen is looked up by id.
        long chosen = adapter != null ? adapter.getItemId(position) : -1L;
        // start stays 0, the first track, when the chosen id is not in the list or when there is
        // no adapter.
        int start = 0;
        for (int i = 0; i < tracks.size(); i++) {
            if (tracks.get(i).getId() == chosen) {
                start = i;
                break;
            }
        }
        service.playListFrom(tracks, start);
    }

    @Override
    public boolean onPageKeyDown(int keyCode, KeyEvent event) {
        // Back is handled only when more than one section is open; on the root section false
        // leaves it to the caller.
        if (keyCode == KeyEvent.KEYCODE_BACK && sections.size() > 1) {
            LibraryLoaderInfo left = sections.pop();
            LoaderManager.getInstance(this).destroyLoader(left.getLoaderId());
            loaders.remove(left.getLoaderId());
            // The section below is popped too, because openSection pushes it again; with the stack
            // [artists 100, albums 101], loader 101 is destroyed and 100 is pushed back, restarted
            // and becomes pendingLoader.
            LibraryLoaderInfo back = sections.pop();
            openSection(back);
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both are cleared along with the view, so late loader results are ignored and a recreated
        // view gets a new adapter.
        listView = null;
        adapter = null;
    }
}
