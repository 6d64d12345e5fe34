/*
 * Shows either the playlist files of the playlist folder or the tracks of one file, both loaded
 * through the single loader LOADER_ID, restarted with or without a file path. Without a path the
 * loader builds a MatrixCursor of the files sorted by name; with a path it reads that file's
 * tracks through PlaylistFileFactory in the preferred encoding. open sets pageIndex when a load
 * starts, and pageIndex decides what a tap does: open the tapped file, or play its tracks from the
 * tapped one. Back on the tracks page loads the file list again.
 */
package prirelor.gmmp.fragments;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import prirelor.gmmp.R;
import prirelor.gmmp.core.MusicService;
import prirelor.gmmp.data.model.MediaTrack;
import prirelor.gmmp.data.playlist.PlaylistFileData;
import prirelor.gmmp.data.playlist.PlaylistFileFactory;
import prirelor.gmmp.loaders.PlaylistLoadResult;
import prirelor.gmmp.loaders.TaskLoader;
import prirelor.gmmp.util.PlaylistUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * The playlists page: page 0 lists the playlist files of the playlist folder, page 1 the tracks
 * of the one opened; choosing a track plays the playlist from it, Back goes to page 0.
 */
public class AbstractPlaylistsFragment extends ListFragment
        implements LoaderManager.LoaderCallbacks<PlaylistLoadResult>, MainPageFragment {
    /**
     * One id serves both pages, so opening either page replaces the loader of the other.
     */
    private static final int LOADER_ID = 300;
    private static final String ARG_FILE = "playlist_file";

    protected View rootView;
    /** 0: the playlist files, 1: the tracks of one. */
    protected int pageIndex;
    /**
     * Set from the tracks result and cleared by a file list result; it starts null, and while it
     * is null taps on the tracks page play nothing.
     */
    private ArrayList<MediaTrack> tracks;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        open(null);
    }

    private void open(File playlist) {
        Bundle args = new Bundle();
        if (playlist != null) {
            args.putString(ARG_FILE, playlist.getAbsolutePath());
        }
        // pageIndex follows the request rather than the result: 1 when a file is given, 0 when
        // none is.
        pageIndex = playlist != null ? 1 : 0;
        LoaderManager.getInstance(this).restartLoader(LOADER_ID, args, this);
    }

    @Override
    public Loader<PlaylistLoadResult> onCreateLoader(int id, Bundle args) {
        // The path, context and folder are captured before the loader is returned, so load uses
        // only these values and never the fragment.
        final String path = args != null ? args.getString(ARG_FILE) : null;
        final android.content.Context context = getActivity().getApplicationContext();
        final File folder = new File(PlaylistUtil.getPlaylistLocation(getActivity(), null));
        return new TaskLoader<PlaylistLoadResult>(context) {
            @Override
            protected PlaylistLoadResult load() {
                if (path != null) {
                    PlaylistFileData data = PlaylistFileFactory.create(context, new File(path));
                    // The encoding comes from the playlist_encoding setting, UTF-8 if it is unset.
                    data.setEncoding(PreferenceManager.getDefaultSharedPreferences(context).getString("playlist_encoding", "UTF-8"));
                    return new PlaylistLoadResult(data, data.readTracks());
                }
                // Cursor adapters need the _id column; the path column is what onListItemClick
                // reads back to open the tapped file.
                MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "name", "path"});
                File[] files = folder.listFiles(f -> {
                    String name = f.getName().toLowerCase(Locale.ROOT);
                    // Matches .m3u, .m3u8, .pls and .wpl regardless of case, and lists files only,
                    // never folders.
                    return f.isFile() && (name.endsWith(".m3u") || name.endsWith(".m3u8") || name.endsWith(".pls") || name.endsWith(".wpl"));
                });
                if (files != null) {
                    Arrays.sort(files, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));
                    // Row ids are the positions after sorting: 0, 1, 2 and so on.
                    long id = 0;
                    for (File file : files) {
                        cursor.addRow(new Object[]{id++, file.getName(), file.getAbsolutePath()});
                    }
                }
                // A folder that is missing or cannot be listed makes listFiles return null, which
                // gives an empty cursor.
                return new PlaylistLoadResult(cursor);
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<PlaylistLoadResult> loader, PlaylistLoadResult data) {
        onContentLoaded(loader, data);
    }

    /**
     * Shows the loaded page.
     */
    public void onContentLoaded(Loader<PlaylistLoadResult> loader, PlaylistLoadResult data) {
        // Results that arrive after the fragment is detached from its activity are ignored.
        if (data == null || getActivity() == null) {
            return;
        }
        // A result holds either a cursor, for the file list, or tracks, for one file; a non-null
        // cursor decides which page is shown.
        if (data.cursor != null) {
            tracks = null;
            setListAdapter(new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_1, data.cursor,
                    new String[]{"name"}, new int[]{android.R.id.text1}, 0));
        } else {
            tracks = data.tracks;
            ArrayList<String> names = new ArrayList<>();
            for (MediaTrack track : tracks) {
                String title = track.getTitle();
                // A track with a null or empty title shows the last path part of its string form;
                // for a string form such as /music/a.mp3, that is a.mp3.
                names.add(title != null && title.length() > 0 ? title : new File(track.toString()).getName());
            }
            setListAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names));
        }
    }

    @Override
    public void onLoaderReset(Loader<PlaylistLoadResult> loader) {
        // Drops the adapter so the list no longer holds the loader's cursor.
        setListAdapter(null);
    }

    @Override
    public void onListItemClick(ListView list, View view, int position, long id) {
        if (pageIndex == 0) {
            // SimpleCursorAdapter returns its cursor moved to the tapped row, so the path read
            // here is that row's file.
            Cursor cursor = (Cursor) list.getItemAtPosition(position);
            open(new File(cursor.getString(cursor.getColumnIndexOrThrow("path"))));
        } else if (tracks != null) {
            MusicService service = PageService.of(this);
            if (service != null) {
                // The row position is also the index into tracks, because the names were built in
                // the same order as tracks.
                service.play(tracks, position);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back only leads from the tracks page to the file list; on the file list false leaves it
        // unhandled.
        if (keyCode == KeyEvent.KEYCODE_BACK && pageIndex == 1) {
            open(null);
            return true;
        }
        return false;
    }

    @Override
    public String getQuickNavName() {
        return getString(R.string.playlists);
    }
}
