/*
 * One loader id serves both modes of the page. `open(null)` restarts it without a file argument to
 * list the smart playlist files, and `open(playlist)` restarts it with that file's path to run the
 * playlist's query against the music source. Each result reaches `updateMenuBar`, which fills a
 * plain text list with either track names or playlist names. `showingTracks`, set in `open` before
 * the restart, decides what a tap does and whether Back returns to the list.
 */
package prirelor.gmmp.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import prirelor.gmmp.R;
import prirelor.gmmp.core.ITrack;
import prirelor.gmmp.core.MusicService;
import prirelor.gmmp.data.DataManager;
import prirelor.gmmp.data.playlist.SmartPlaylistFile;
import prirelor.gmmp.loaders.SmartPlaylistsResult;
import prirelor.gmmp.loaders.TaskLoader;
import prirelor.gmmp.util.FileComparator;
import prirelor.gmmp.util.GenFileFilter;
import prirelor.gmmp.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The smart playlists page: the smart playlists of the smart folder, or the tracks one of them
 * selects from the library; choosing a track plays them from it, Back goes to the list.
 */
public class SmartFragment extends ListFragment
        implements LoaderManager.LoaderCallbacks<SmartPlaylistsResult>, MainPageFragment {
    /**
     * Both modes restart this one id, so opening one mode replaces the load still pending for the
     * other.
     */
    private static final int LOADER_ID = 400;
    /**
     * Carries the playlist's absolute path in the loader arguments; when the key is absent, the
     * loader lists the folder instead.
     */
    private static final String ARG_FILE = "spl_filename";

    protected View rootView;
    private ArrayList<SmartPlaylistFile> playlists;
    private ArrayList<ITrack> tracks;
    private boolean showingTracks;

    /**
     * The folder of the .spl files.
     */
    public static File getSmartFolder() {
        // External storage root plus "/gmmp/smart/".
        return new File(Environment.getExternalStorageDirectory().getPath() + "/gmmp/smart/");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The page always opens on the playlist list.
        open(null);
    }

    private void open(SmartPlaylistFile playlist) {
        Bundle args = new Bundle();
        // The path is passed only when the playlist has a file.
        if (playlist != null && playlist.getFile() != null) {
            args.putString(ARG_FILE, playlist.getFile().getAbsolutePath());
        }
        // The mode flips immediately, ahead of the load, because taps and Back read this flag.
        showingTracks = playlist != null;
        LoaderManager.getInstance(this).restartLoader(LOADER_ID, args, this);
    }

    @Override
    public Loader<SmartPlaylistsResult> onCreateLoader(int id, Bundle args) {
        // `restartLoader` is always given a bundle here, but `args` is still checked so a null
        // bundle means list mode.
        final String path = args != null ? args.getString(ARG_FILE) : null;
        // The application context is captured so the loader keeps no reference to the activity.
        final Context context = getActivity().getApplicationContext();
        return new TaskLoader<SmartPlaylistsResult>(context) {
            @Override
            protected SmartPlaylistsResult load() {
                if (path != null) {
                    SmartPlaylistFile playlist = new SmartPlaylistFile();
                    // The playlist is read again from its path inside the loader, since only the
                    // path crosses into `onCreateLoader`.
                    playlist.load(new File(path));
                    ArrayList<ITrack> found = null;
                    try {
                        // A failing query is logged rather than thrown, and a null or failed
                        // result becomes an empty track list, so the page shows no rows instead of
                        // crashing.
                        found = DataManager.getInstance().getMusicSource().getTrackListFromQuery(context, 0,
                                playlist.getQuery(), playlist.getQueryParams(context));
                    } catch (RuntimeException e) {
                        Logger.error("SmartFragment", "Smart playlist query failed: " + e);
                    }
                    // A non-null track list is what marks the result as a tracks page in
                    // `updateMenuBar`.
                    return new SmartPlaylistsResult(playlist, found != null ? found : new ArrayList<ITrack>());
                }
                ArrayList<SmartPlaylistFile> list = new ArrayList<>();
                // `listFiles` returns null when the folder is missing or unreadable, which yields
                // an empty list; the filter keeps the "spl" extension.
                File[] files = getSmartFolder().listFiles(new GenFileFilter(new String[]{"spl"}));
                if (files != null) {
                    for (File file : files) {
                        SmartPlaylistFile playlist = new SmartPlaylistFile();
                        // Files whose `load` returns false are left out of the list.
                        if (playlist.load(file)) {
                            list.add(playlist);
                        }
                    }
                }
                // Sorted by the smart playlist name comparator, ascending, so positions are stable
                // across reloads.
                Collections.sort(list, FileComparator.getSmartNameAsc());
                return new SmartPlaylistsResult(list);
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<SmartPlaylistsResult> loader, SmartPlaylistsResult result) {
        updateMenuBar(loader, result);
    }

    /**
     * Shows the loaded page (and, in the split layout, its title in the menu bar).
     */
    public void updateMenuBar(Loader<SmartPlaylistsResult> loader, SmartPlaylistsResult result) {
        // Does nothing for a null result or once the fragment is detached.
        if (result == null || getActivity() == null) {
            return;
        }
        ArrayList<String> names = new ArrayList<>();
        // A tracks result is checked first. `playlists` is left as it was, so Back can reopen the
        // list without depending on it.
        if (result.smartPlaylistTracks != null) {
            tracks = result.smartPlaylistTracks;
            for (ITrack track : tracks) {
                names.add(track.getTrackname());
            }
        } else if (result.playlists != null) {
            playlists = result.playlists;
            // Clearing `tracks` in list mode means a tap there can only open a playlist.
            tracks = null;
            for (SmartPlaylistFile playlist : playlists) {
                names.add(playlist.getName());
            }
        }
        // Rows are added in list order, so a tapped position indexes `tracks` or `playlists`
        // directly.
        setListAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names));
    }

    @Override
    public void onLoaderReset(Loader<SmartPlaylistsResult> loader) {
        // The loader's data is going away, so the list stops showing it.
        setListAdapter(null);
    }

    @Override
    public void onListItemClick(ListView list, View view, int position, long id) {
        // In list mode a tap opens that playlist's tracks; in tracks mode it plays the loaded
        // tracks starting at the tapped one.
        if (!showingTracks && playlists != null) {
            open(playlists.get(position));
        } else if (tracks != null) {
            MusicService service = PageService.of(this);
            if (service != null) {
                service.play(tracks, position);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back in tracks mode reloads the playlist list and consumes the key; every other key, and
        // Back in list mode, is left to the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && showingTracks) {
            open(null);
            return true;
        }
        return false;
    }

    @Override
    public String getQuickNavName() {
        return getString(R.string.smart);
    }
}
