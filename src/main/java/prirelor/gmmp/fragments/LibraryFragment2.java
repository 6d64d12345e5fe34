/*
 * Shows one library list whose content is switched between sections (genres, artists, albums,
 * songs and their drill-downs) by restarting loaders. A LibraryLoaderInfo describes each section.
 * load destroys the previous section's loader and starts a new one under a fresh id, and
 * onCreateLoader rebuilds the info from the bundle. Results and item clicks go to
 * LibraryPresenter, which calls back into openSection, pushSection, showSection, the adapter slots
 * and the title setters. Back pops the stack of earlier sections and reloads the popped one under
 * a new loader id.
 */
package prirelor.gmmp.fragments;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import prirelor.gmmp.R;
import prirelor.gmmp.adapters.LibraryCursorAdapter;
import prirelor.gmmp.data.DataManager;
import prirelor.gmmp.data.model.MediaTrack;
import prirelor.gmmp.data.provider.query.MediaUris;
import prirelor.gmmp.fragments.listeners.BackKeyListener;
import prirelor.gmmp.loaders.LibraryCursorLoader;
import prirelor.gmmp.loaders.LibraryLoadResult;
import prirelor.gmmp.loaders.LibraryLoaderInfo;
import prirelor.gmmp.theme.ViewInflater;
import prirelor.gmmp.ui.presenter.LibraryPresenter;
import prirelor.gmmp.util.PrefUtil;

import java.util.ArrayList;
import java.util.Stack;

/**
 * A library page driven by LibraryPresenter: the page's own section (argument "library_type":
 * 0 genres, 1 artists, 2 albums, 3 songs) and the sections opened from it, one list with the
 * section's header above it. Back returns to the section the current one was opened from.
 */
public class LibraryFragment2 extends ListFragment
        implements LoaderManager.LoaderCallbacks<LibraryLoadResult>, BackKeyListener {
    public static final String ARG_LIBRARY_TYPE = "library_type";
    /**
     * Static, so section loads of every instance draw their ids from one counter that starts at
     * 500 and only grows.
     */
    private static int nextLoaderId = 500;

    protected View rootView;
    private LibraryPresenter presenter;
    /**
     * One adapter slot per section type, indexed by the type constants 0 to 3; the presenter fills
     * them through setAdapter.
     */
    private final LibraryCursorAdapter[] adapters = new LibraryCursorAdapter[4];
    private int libraryType = LibraryLoaderInfo.TYPE_ALBUMS;
    /**
     * The type the list shows now, unlike libraryType, the page's own starting section; clicks are
     * dispatched by this value.
     */
    private int currentType = LibraryLoaderInfo.TYPE_ALBUMS;
    /** The section loaded last. */
    private LibraryLoaderInfo section;
    /** Sections to go back to. */
    private final Stack<LibraryLoaderInfo> backStack = new Stack<>();
    private String selectedName = "";
    private String headerTitle;

    public static LibraryFragment2 newInstance(int libraryType) {
        LibraryFragment2 fragment = new LibraryFragment2();
        Bundle args = new Bundle();
        args.putInt(ARG_LIBRARY_TYPE, libraryType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = ViewInflater.inflate(getActivity(), R.layout.fragment_library2, null, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() != null) {
            libraryType = getArguments().getInt(ARG_LIBRARY_TYPE, LibraryLoaderInfo.TYPE_ALBUMS);
        }
        currentType = libraryType;
        getListView().setFastScrollEnabled(true);
        // The presenter must exist before the first load, since onLoadFinished drops results while
        // it is null.
        presenter = new LibraryPresenter(this, libraryType);
        load(new LibraryLoaderInfo(newLoaderId(), libraryType));
    }

    @Override
    public void onDestroyView() {
        // Nulling the presenter turns later loader results and clicks into no-ops once the view is
        // gone.
        if (presenter != null) {
            presenter.destroy();
            presenter = null;
        }
        super.onDestroyView();
        rootView = null;
    }

    /**
     * Synchronized so two fragments taking ids at once never get the same number.
     */
    private static synchronized int newLoaderId() {
        return nextLoaderId++;
    }

    private void load(LibraryLoaderInfo info) {
        // Only one section loader is kept: the old one is destroyed before the new one starts, so
        // its results no longer arrive.
        if (section != null) {
            LoaderManager.getInstance(this).destroyLoader(section.getLoaderId());
        }
        section = info;
        Bundle args = new Bundle();
        args.putInt("type", info.getType());
        args.putLong("parent", info.getParentId());
        args.putInt("parent_type", info.getParentType());
        LoaderManager.getInstance(this).restartLoader(info.getLoaderId(), args, this);
    }

    @Override
    public Loader<LibraryLoadResult> onCreateLoader(int id, Bundle args) {
        LibraryLoaderInfo info = new LibraryLoaderInfo(id, args.getInt("type"), args.getLong("parent"),
                args.getInt("parent_type"), 0);
        return new LibraryCursorLoader(getActivity(), info);
    }

    @Override
    public void onLoadFinished(Loader<LibraryLoadResult> loader, LibraryLoadResult data) {
        if (presenter != null) {
            presenter.onLoadFinished(loader, data);
        }
    }

    @Override
    public void onLoaderReset(Loader<LibraryLoadResult> loader) {
    }

    @Override
    public void onListItemClick(ListView list, View view, int position, long id) {
        if (presenter != null) {
            presenter.onItemClick(currentType, list, position, id);
        }
    }

    public LibraryCursorAdapter getAdapter(int type) {
        // A type outside 0 to 3 gives null instead of throwing.
        return type >= 0 && type < adapters.length ? adapters[type] : null;
    }

    public void setAdapter(int type, LibraryCursorAdapter adapter) {
        if (type >= 0 && type < adapters.length) {
            adapters[type] = adapter;
        }
    }

    public int getCurrentType() {
        return currentType;
    }

    public boolean isAlbumArtistMode() {
        // Read on each call, with true when the preference was never set.
        return PrefUtil.getBoolean(getActivity(), "lib_artist_show_album_artists", true);
    }

    public void onAdapterChanged(int type) {
        getListView().setFastScrollEnabled(true);
    }

    /**
     * The tracks of an album (or, with -1, of the item the section shown belongs to).
     */
    public ArrayList<MediaTrack> getTrackList(long albumId) {
        // Example: getTrackList(42) lists album 42; getTrackList(-1) while the section is the
        // songs of artist 7 lists artist 7; any other -1 call lists all tracks.
        if (albumId != -1) {
            return DataManager.getInstance().getMediaQuery().getTracks(getActivity(), MediaUris.forAlbum(getActivity(), albumId));
        }
        if (section != null && section.getParentId() >= 0 && section.getParentType() == LibraryLoaderInfo.TYPE_ARTISTS) {
            return DataManager.getInstance().getMediaQuery().getTracks(getActivity(), MediaUris.forArtist(getActivity(), section.getParentId()));
        }
        return DataManager.getInstance().getMediaQuery().getTracks(getActivity(), MediaUris.forAllTracks(getActivity()));
    }

    /**
     * Opens the section of the type with the items of the item chosen.
     */
    public void openSection(long itemId, int type, boolean bypassArtist, int libraryType, long artistId, long albumId,
                            String filter) {
        // The parent is the level above: with the numbering in the class comment, opening songs
        // (3) makes the chosen item an album (2).
        int parentType = type - 1;
        // Songs opened from an artist with no album chosen are loaded for that artist: itemId
        // becomes artistId and the parent type becomes artists.
        if (type == LibraryLoaderInfo.TYPE_SONGS && bypassArtist && albumId == -1 && artistId >= 0) {
            parentType = LibraryLoaderInfo.TYPE_ARTISTS;
            itemId = artistId;
        }
        load(new LibraryLoaderInfo(newLoaderId(), type, itemId, parentType, 0));
    }

    /**
     * Keeps the section shown to come back to.
     */
    public void pushSection(int type) {
        // Nothing is pushed while no section has been loaded yet.
        if (section != null) {
            backStack.push(section);
        }
    }

    /**
     * Makes the section of the type the one shown; a section not opened yet is loaded for the
     * album or artist chosen last.
     */
    public void showSection(int type) {
        // currentType changes even when no reload follows, so clicks use the new type at once.
        currentType = type;
        if (section != null && section.getType() == type) {
            return;
        }
        long albumId = presenter != null ? presenter.getAlbumId() : -1;
        long artistId = presenter != null ? presenter.getArtistId() : -1;
        // Example: switching to songs after album 12 was chosen loads album 12's songs; switching
        // to albums, or to songs with only artist 5 chosen, loads them for artist 5; in all other
        // cases the whole section loads.
        if (type == LibraryLoaderInfo.TYPE_SONGS && albumId != -1) {
            load(new LibraryLoaderInfo(newLoaderId(), type, albumId, LibraryLoaderInfo.TYPE_ALBUMS, 0));
        } else if (type >= LibraryLoaderInfo.TYPE_ALBUMS && artistId != -1) {
            load(new LibraryLoaderInfo(newLoaderId(), type, artistId, LibraryLoaderInfo.TYPE_ARTISTS, 0));
        } else {
            load(new LibraryLoaderInfo(newLoaderId(), type));
        }
    }

    public void setHeaderTitle(String title) {
        headerTitle = title;
        // A null or empty title leaves the screen title as it was, though the field still takes
        // the value.
        if (getActivity() != null && title != null && title.length() > 0) {
            getActivity().setTitle(title);
        }
    }

    public void setSelectedName(String name) {
        // Null is stored as an empty string, so getSelectedName never returns null.
        selectedName = name != null ? name : "";
    }

    public String getSelectedName() {
        return selectedName;
    }

    @Override
    public boolean onPageKeyDown(int keyCode, KeyEvent event) {
        // Returning false for other keys or an empty stack leaves Back to the screen.
        if (keyCode != KeyEvent.KEYCODE_BACK || backStack.isEmpty()) {
            return false;
        }
        LibraryLoaderInfo back = backStack.pop();
        currentType = back.getType();
        if (presenter != null) {
            presenter.clearHeaders();
        }
        // The popped section gets a new loader id because its old loader was destroyed when it was
        // left.
        load(new LibraryLoaderInfo(newLoaderId(), back.getType(), back.getParentId(), back.getParentType(), back.getFilter()));
        return true;
    }
}
