/*
 * The fragment calls onCreate to list a folder, and each folder's loader reports back through
 * onLoadFinished, which builds the adapter. loaderId, loaderArgs and listStates together form a
 * stack keyed by loader id. Opening a folder pushes onto it, navigateUp pops it, and
 * onSaveInstanceState writes it out so onCreate can restore it. Clicks start playback through the
 * service, and SongChangeEvent keeps the playing file marked.
 */
package prirelor.gmmp.ui.presenter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import prirelor.gmmp.R;
import prirelor.gmmp.activities.MainActivity;
import prirelor.gmmp.adapters.BrowserListAdapter;
import prirelor.gmmp.core.MusicService;
import prirelor.gmmp.data.model.MediaTrack;
import prirelor.gmmp.data.scanner.FileScanService;
import prirelor.gmmp.events.SongChangeEvent;
import prirelor.gmmp.fragments.BrowserFragment;
import prirelor.gmmp.loaders.BrowserLoader;
import prirelor.gmmp.util.PrefUtil;
import prirelor.gmmp.util.StringUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * Presentation logic of the folder browser. Each folder opened gets the next loader id (the
 * root folders 1000000, then 1000001...), its loader kept with its arguments and list position,
 * so going up shows the folder before as it was left.
 */
public class BrowserPresenter extends BasePresenter {
    /**
     * Ids below this mean nothing is loaded yet.
     */
    public static final int ROOT_LOADER_ID = 1000000;
    private static final String STATE_LOADER_ID = "browser_loader_id";
    private static final String STATE_LOADER_ARGS = "browser_loader_args";
    /**
     * Files with these extensions are played as playlists and left out of a folder's play queue.
     */
    private static final String[] PLAYLIST_TYPES = {"m3u", "m3u8", "pls", "wpl"};

    private final BrowserFragment fragment;
    /**
     * The id of the folder on top; -1 until the first one is opened.
     */
    private int loaderId = -1;
    /**
     * Kept per id so restarting or going back can reuse a folder's loader arguments.
     */
    private final SparseArray<Bundle> loaderArgs = new SparseArray<>();
    private final SparseArray<Parcelable> listStates = new SparseArray<>();
    private BrowserListAdapter adapter;
    /**
     * Kept apart from the adapter so a list built after the song changed still marks the playing
     * file.
     */
    private File playingFile;

    public BrowserPresenter(BrowserFragment fragment) {
        super(fragment.getActivity());
        this.fragment = fragment;
    }

    /**
     * Lists the root folders, or (restored) the folder that was shown.
     */
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_LOADER_ID)) {
            loaderId = savedInstanceState.getInt(STATE_LOADER_ID);
            Bundle all = savedInstanceState.getBundle(STATE_LOADER_ARGS);
            if (all != null) {
                for (String key : all.keySet()) {
                    // Keys were written as strings by onSaveInstanceState; "1000001" is parsed
                    // back to 1000001.
                    loaderArgs.put(Integer.parseInt(key), all.getBundle(key));
                }
            }
            // Gives null arguments if the top id had none saved.
            fragment.reinitLoader(loaderId, loaderArgs.get(loaderId));
        } else {
            fragment.loadScanResults(getRootFolders());
        }
    }

    private String getRootFolders() {
        String folders = PrefUtil.getString(getActivity(), "file_scan_folders_string", FileScanService.PREF_SCAN_FOLDERS_DEFAULT);
        // A missing or empty setting falls back to the default scan folders.
        return folders == null || folders.length() == 0 ? FileScanService.PREF_SCAN_FOLDERS_DEFAULT : folders;
    }

    public int getLoaderId() {
        return loaderId;
    }

    public void incrementLoaderId() {
        // From -1 the first call gives 1000000; from 1000000 it gives 1000001.
        loaderId = loaderId < ROOT_LOADER_ID ? ROOT_LOADER_ID : loaderId + 1;
    }

    public void setLoaderArgs(int id, Bundle args) {
        loaderArgs.put(id, args);
    }

    /**
     * Keeps the list position of the folder shown under its loader id.
     */
    public void saveLoaderState(int id) {
        // The list is read only while the fragment has a view.
        ListView list = fragment.getView() != null ? fragment.getListView() : null;
        if (list != null) {
            listStates.put(id, list.onSaveInstanceState());
        }
    }

    /**
     * Goes back to the folder shown before this one.
     */
    public void navigateUp() {
        // At the root (or with nothing loaded) there is nothing to go back to.
        if (loaderId <= ROOT_LOADER_ID) {
            return;
        }
        // Leaving 1000002 destroys its loader and drops its arguments and list position, so a
        // folder opened later under that id starts fresh; 1000001 is then shown again.
        LoaderManager.getInstance(fragment).destroyLoader(loaderId);
        loaderArgs.remove(loaderId);
        listStates.remove(loaderId);
        loaderId--;
        fragment.reinitLoader(loaderId, loaderArgs.get(loaderId));
    }

    /**
     * Lists the folder shown again.
     */
    public void reload() {
        // restartLoader loads again even when the loader holds cached data.
        if (loaderId >= 0) {
            fragment.restartLoader(loaderId, loaderArgs.get(loaderId));
        }
    }

    /**
     * The root folders were changed in the settings: shown, they are listed again.
     */
    public void reloadRoot() {
        // Only a root list currently on top is refreshed.
        if (loaderId == ROOT_LOADER_ID) {
            Bundle args = new Bundle();
            args.putString("loader_scan_string", getRootFolders());
            loaderArgs.put(ROOT_LOADER_ID, args);
            fragment.restartLoader(ROOT_LOADER_ID, args);
        }
    }

    public void onLoadFinished(Loader loader, ArrayList files) {
        // Results from a loader that is no longer on top, or that arrive after the view is gone,
        // are dropped.
        if (loader.getId() != loaderId || fragment.getView() == null) {
            return;
        }
        File directory = loader instanceof BrowserLoader ? ((BrowserLoader) loader).getDirectory() : null;
        adapter = new BrowserListAdapter(getActivity(), directory, files,
                PrefUtil.getBoolean(getActivity(), "browser_read_tags", false));
        adapter.setPlayingFile(playingFile);
        fragment.setListAdapter(adapter);
        // Returning to a folder puts the list back where it was left.
        Parcelable state = listStates.get(loaderId);
        if (state != null) {
            fragment.getListView().onRestoreInstanceState(state);
        }
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setBrowserRoot(loaderId <= ROOT_LOADER_ID);
        }
        fragment.updateCurrentLocation();
    }

    public BrowserListAdapter getAdapter() {
        return adapter;
    }

    /**
     * The folder's path as shown above the list: below the main storage without its root.
     */
    public String getDisplayPath(File folder) {
        String path = folder.getAbsolutePath();
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        // With root "/storage/emulated/0", "/storage/emulated/0/Music" shows as "/Music"; the root
        // itself keeps its full path.
        return path.startsWith(root) && path.length() > root.length() ? path.substring(root.length()) : path;
    }

    /**
     * A folder (or a file, for its folder) given to the screen is opened.
     */
    public void handleIntent(Intent intent) {
        Uri data = intent != null ? intent.getData() : null;
        // Only file URIs or URIs without a scheme are handled.
        if (data == null || data.getPath() == null || (data.getScheme() != null && !"file".equals(data.getScheme()))) {
            return;
        }
        File file = new File(data.getPath());
        fragment.loadFile(file.isDirectory() ? file : file.getParentFile());
    }

    /**
     * A folder opens; a playlist plays; a file plays the folder's files from it.
     */
    public void onItemClick(AdapterView parent, int position) {
        // A stale position from a replaced list is ignored.
        if (adapter == null || position < 0 || position >= adapter.getCount()) {
            return;
        }
        File file = adapter.getItem(position);
        if (file.isDirectory()) {
            fragment.loadFile(file);
            return;
        }
        MusicService service = getMusicService();
        // Without a service nothing plays, though folders above still open.
        if (service == null) {
            return;
        }
        if (StringUtil.hasExtension(file.getName(), PLAYLIST_TYPES)) {
            service.playPlaylistFile(file);
            return;
        }
        // The queue holds the list's plain files in list order. For [folder, a.mp3, p.m3u, b.mp3]
        // with position 3 clicked, files is [a, b] and start is 1.
        ArrayList<File> files = new ArrayList<>();
        int start = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            File item = adapter.getItem(i);
            if (item.isFile() && !StringUtil.hasExtension(item.getName(), PLAYLIST_TYPES)) {
                if (i == position) {
                    start = files.size();
                }
                files.add(item);
            }
        }
        service.play(files, start);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_refresh) {
            reload();
            return true;
        }
        return false;
    }

    public void onSaveInstanceState(Bundle outState, boolean hasView) {
        // The list position is saved only when a view exists to read it from.
        if (hasView) {
            saveLoaderState(loaderId);
        }
        outState.putInt(STATE_LOADER_ID, loaderId);
        Bundle all = new Bundle();
        for (int i = 0; i < loaderArgs.size(); i++) {
            // Bundle keys must be strings, so each SparseArray key is stored as its decimal text.
            all.putBundle(String.valueOf(loaderArgs.keyAt(i)), loaderArgs.valueAt(i));
        }
        outState.putBundle(STATE_LOADER_ARGS, all);
    }

    /**
     * The service connected; without a load on the way, the folder is listed (again).
     */
    public void onServiceConnected(boolean load) {
        // Loads again only when the caller passes load, no adapter has been built yet, and a
        // folder id exists.
        if (load && adapter == null && loaderId >= 0) {
            fragment.reinitLoader(loaderId, loaderArgs.get(loaderId));
        }
    }

    public void onDestroyView() {
        if (adapter != null) {
            adapter.destroy();
        }
        // Cleared so the next onLoadFinished builds a new adapter, and so onServiceConnected may
        // load again.
        adapter = null;
    }

    /**
     * Marks the file playing in the list.
     */
    public void onEventMainThread(SongChangeEvent event) {
        MediaTrack track = event.getTrack();
        // The track's string form is taken as its file path.
        playingFile = track != null ? new File(track.toString()) : null;
        if (adapter != null) {
            adapter.setPlayingFile(playingFile);
        }
    }
}
