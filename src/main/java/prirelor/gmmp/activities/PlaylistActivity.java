package prirelor.gmmp.activities;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.commonsware.cwac.tlv.TouchListView;

import prirelor.gmmp.GMOptionsMenuHandler;
import prirelor.gmmp.R;
import prirelor.gmmp.adapters.PlaylistAdapter;
import prirelor.gmmp.core.BackgroundManager;
import prirelor.gmmp.core.ITrack;
import prirelor.gmmp.core.MusicService;
import prirelor.gmmp.core.MusicServiceConnection;
import prirelor.gmmp.core.Playlist;
import prirelor.gmmp.data.ingest.GMMLIngest;
import prirelor.gmmp.data.playlist.M3UFile;
import prirelor.gmmp.skin.SkinManager;
import prirelor.gmmp.skin.SkinUtils;
import prirelor.gmmp.util.GMLog;
import prirelor.gmmp.util.StringUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * PlaylistActivity provides a user interface for core.Playlist object, which represents the list of tracks available
 * for playing.
 *
 * This activity has the ability to use a touchable ListView, as well as save a list to a file.
 */
public class PlaylistActivity extends ListActivity implements AdapterView.OnItemClickListener, GMOptionsMenuHandler {

    private final static String TAG = "PlaylistActivity";

    View m_RootView;
    PlaylistAdapter m_Adapter;
    Cursor m_Cursor;
    private static final String PREF_PLAY_ON_SELECT = "playlist_play_on_select";
    public static final String PREF_WRAP_TRACKNAME = "playlist_wrap_trackname";
    public static final String PREF_EDIT_MODE_ENABLED = "playlist_edit_mode_enabled";
    public static final String PREF_STORAGE_PATH = "playlist_storage_path";
    private static final String PREF_FILENAME_ONLY = "playlist_filename_only";


	/* Service Connection */

    /**
     * MusicService connection, which provides access to the MusicService running in the background.
     *
     * Once connected, the playlist is populated and the track and playlist listeners are registered.
     */
    private MusicServiceConnection m_MusicServiceConnection = new MusicServiceConnection(this) {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            GMLog.v(TAG, "onServiceConnected()");
            super.onServiceConnected(className, service);
            // onDestroy sets this field to null. A connection that completes afterwards must not
            // repopulate the list or register listeners.
            if (m_MusicServiceConnection != null) {
                populatePlaylist();
                registerMusicServiceListeners();
            }
        }
    };

    private boolean m_RegisteredListeners = false;

    /* Track Listener Callbacks */

    /**
     * Listener interface for MusicService onTrackChanged callback.
     */
    private MusicService.OnTrackChangedListener m_OnTrackChangedListener = new MusicService.OnTrackChangedListener() {
        public void onTrackChanged(final int newIndex, final ITrack newTrack) {

            final int index = newIndex;

            // List and adapter updates are posted to the UI thread, whichever thread the service
            // calls back on.
            runOnUiThread(new Runnable() {
                public void run() {
                    GMLog.d(TAG, "Handling track change");
                    ListView view = getListView();
                    if (m_Adapter != null) {
                        // The adapter holds a snapshot of the list, so an index beyond its size is
                        // ignored until the next repopulate.
                        if (index < m_Adapter.getCount()) {
                            view.setSelection(index);
                            m_Adapter.setSelectedIndex(index);
                            view.invalidateViews();
                        }
                    }
                    else {
                        GMLog.e(TAG, "Track changed but the playlist is invalid");
                    }
                }
            });
        }
    };


    /**
     * Listener interface for MusicService onPlaylistChanged callback.
     */
    private MusicService.OnPlaylistChangedListener m_OnPlaylistChangedListener = new MusicService.OnPlaylistChangedListener() {
        public void onPlaylistChanged() {
            GMLog.d(TAG, "Handling playlist change");
            populatePlaylist();
        }
    };

    /* Activity OnX Callbacks */

    /**
     * Initializes the user interface and context menu.
     *
     * This method inflates its layout and context menu.  It also sets up the onClick handlers for the
     * PlaylistViews ListView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        GMLog.v(TAG, "onCreate()");
        super.onCreate(savedInstanceState);

        SkinManager.getInstance().registerContext(this);

        m_RootView = SkinUtils.inflateLayout(R.layout.playlist_layout, null, false);

        setContentView(m_RootView);
        BackgroundManager.getInstance().setBackground(m_RootView);

        ListView lv = getListView();
        registerForContextMenu(lv);
        lv.setOnItemClickListener(this);
        // The layout's list must be a TouchListView, or this cast throws.
        TouchListView tlv = (TouchListView)lv;
        tlv.setFastScrollEnabled(true);
        tlv.setDropListener(onDrop);
        tlv.setRemoveListener(onRemove);
        // "window" is the value of Context.WINDOW_SERVICE.
        tlv.setWindowManager((WindowManager)getSystemService("window"));


        /* Register our preferences listener */
        PreferenceManager.getDefaultSharedPreferences(this)
            .registerOnSharedPreferenceChangeListener(this.m_PreferenceChangeListener);
    }

    /**
     * Binds the PlaylistActivity to the MusicService.
     */
    @Override
    protected void onStart() {
        GMLog.v(TAG, "onStart()");
        super.onStart();
        m_MusicServiceConnection.bindTo();
        // Takes effect only if the service is already available. Otherwise onServiceConnected
        // performs the registration.
        registerMusicServiceListeners();
    }

    /**
     * Unbinds the PlaylistActivity from the MusicService.
     */
    @Override
    protected void onStop() {
        GMLog.v(TAG, "onStop()");
        super.onStop();
        // Listeners are removed before unbinding, because unregistering needs a non-null service
        // from the connection.
        unregisterMusicServiceListeners();
        m_MusicServiceConnection.unbindFrom();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        /* Unregister our preferences listener */
        PreferenceManager.getDefaultSharedPreferences(this)
            .unregisterOnSharedPreferenceChangeListener(this.m_PreferenceChangeListener);

        this.m_RootView = null;
        this.m_Adapter = null;
        this.m_OnTrackChangedListener = null;
        this.m_OnPlaylistChangedListener = null;

        // The connection is torn down before the field is cleared. Callbacks that arrive later see
        // null and return early.
        this.m_MusicServiceConnection.destroy();
        this.m_MusicServiceConnection = null;
    }

    /**
     * Calls populatePlaylist, which does nothing if the MusicService is unavailable.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Listeners are removed in onStop, so changes made while the activity was stopped are
        // picked up here by rebuilding the list.
        populatePlaylist();
    }
    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Builds the playlist context menu.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.contextmenu_playlist, menu);
    }

    /**
     * Handles IDs for context menu actions to allow users to interact with the playlist.
     *
     * All actions need the MusicService; without it a warning is logged and the default handling is used.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean handled = true;
        MusicService music_service = m_MusicServiceConnection.get();

        if (music_service != null) {
            // Handle item selection from contextmenu_playlist
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            switch (item.getItemId()) {
                case R.id.contextmenu_tag_editor:
                    /* Tag Editor */
                    try {
                        // The row id is used as the playlist index. Any failure, such as no track
                        // at that index, is logged and the menu item still counts as handled.
                        ITrack selected_track = music_service.getPlaylist().get((int)info.id);
                        Intent editor_intent = new Intent(getApplicationContext(), TagEditorActivity.class);
                        editor_intent.putExtra("editor_type", 3);
                        editor_intent.putExtra("item_id", selected_track.getId());
                        startActivity(editor_intent);
                    }
                    catch (Exception ex) {
                        GMLog.e(TAG, ex);
                    }

                    break;
                case R.id.contextmenu_playlist_play:
                /* Play Selected
                 *
                 * Tells the MusicService to start playing the selected track.
                 */
                    music_service.jumpToTrack((int)info.id, true);
                    break;
                case R.id.contextmenu_playlist_remove:
                /* Remove Selected
                 *
                 * Tells the MusicService to remove the selected track from the playlist.
                 */
                    music_service.removeFromPlaylist((int)info.id);
                    // The adapter holds a copy of the list, so it is rebuilt to show the removal.
                    populatePlaylist();
                    break;
                default:
                    handled = super.onContextItemSelected(item);
            }
        }
        else {
                GMLog.w(TAG, "MusicService not found");
                handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    /**
     * Inflate the options menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.playlist_menu_option, menu);
        return true;
    }

    /**
     * Handle the options menu.
     */
    @Override
    public boolean onGMOptionsItemSelected(MenuItem item) {
        boolean handled=true;
        GMLog.v(TAG, "onOptionsItemSelected()");

        switch (item.getItemId()) {
            case R.id.menu_playlist_edit_mode:
                onEditModeOptionSelected();
                break;
            case R.id.menu_playlist_save:
                onSaveOptionSelected();
                break;
            case R.id.menu_playlist_clear:
                onClearOptionSelected();
                break;
            case R.id.menu_playlist_randomize:
                onRandomizeSelected();
                break;
            default:
                // Unknown items are reported as unhandled so other handlers can process them.
                handled = false;
                break;
        }
        return handled;
    }

    /**
     * Reports every key press as unhandled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super is never called, so Activity's own key handling is skipped for every key.
        return false;
    }

    /**
     * Handles playing the track that was single-tapped.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MusicService music_service = m_MusicServiceConnection.get();
        if (music_service != null) {
            // Defaults to false, so a single tap plays nothing unless the preference is set.
            boolean play_on_select = PreferenceManager.getDefaultSharedPreferences(this).
                    getBoolean(PREF_PLAY_ON_SELECT, false);
            if (play_on_select)
                music_service.jumpToTrack(position, true);
        }
    }

    /* Custom Functions */

    /**
     * Wipes the MusicService playlist.
     */
    private void onClearOptionSelected() {
        MusicService music_service = m_MusicServiceConnection.get();
        if (music_service != null) {
            // In state 2, only the current track is kept: the list is cleared and that track is
            // enqueued again as the only entry. In any other state, playback is stopped before the
            // list is cleared.
            if (music_service.getState() == 2) {
                ITrack track = music_service.getPlaylist().getTrackAtIndex();
                music_service.clearPlaylist();
                if (track != null) {
                    music_service.enqueue(track);
                }
            }
            else {
                music_service.stop();
                music_service.clearPlaylist();
            }
        }
    }

    /**
     * Pops up a dialog to save the playlist.
     */
    private void onSaveOptionSelected() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        final EditText m_Text = new EditText(SkinManager.getInstance().getContext());

        builder.setTitle(getString(R.string.choose_playlist_name));
        builder.setView(m_Text);
        builder.setCancelable(true);

        builder.setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                String storage_path = getPlaylistLocation();
                String playlist_name = m_Text.getText().toString().trim();
                if (playlist_name.length() == 0)
                    return;

                /* Check extension */
                String playlist_filename = new File(storage_path, playlist_name).getPath();
                // Appends ".m3u" only when the name lacks a supported extension. Example: "mix"
                // becomes storage_path/mix.m3u, while "mix.m3u" is left unchanged.
                if (StringUtil.hasExtension(playlist_filename, Playlist.SUPPORTED_FILETYPES) == false)
                    playlist_filename += ".m3u";

                File playlist = new File(playlist_filename);
                // An existing file is only replaced after the user confirms.
                if (playlist.exists())
                    confirmOverwrite(playlist_filename, playlist_name);
                else
                    savePlaylist(playlist_filename, playlist_name);
            }
        });

        AlertDialog alert = builder.create();

        alert.show();
    }

    /**
     * This helper method returns the GM/MP playlist storage location.  If the stored path is empty or does not
     * exist, the default location on external storage is returned.
     *
     * @return String representing GM/MP playlist storage location.
     */
    private String getPlaylistLocation() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String storage_path = prefs.getString(PREF_STORAGE_PATH, "");

        // Falls back to the default directory when the stored path is empty or does not exist. The
        // directory is not created here.
        if (storage_path.equals("") || (new File(storage_path)).exists() == false) {
            File external_dir = Environment.getExternalStorageDirectory();
            storage_path = external_dir.getPath() + "/gmmp/playlists/";
        }

        return storage_path;
    }

    /**
     * This method toggles edit mode in the PlaylistAdapter.  It also updates the preferences so that the edit mode
     * toggle can be persisted across application restarts.
     */
    private void onEditModeOptionSelected() {
        m_Adapter.toggleEditMode();

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = pref.edit();

        // Stored so that later repopulates, which read this preference, keep the mode the user
        // chose.
        editor.putBoolean(PREF_EDIT_MODE_ENABLED, m_Adapter.getEditMode());
        editor.commit();
    }

    /**
     * This method asks the MusicService to randomize the entire playlist.
     */
    private void onRandomizeSelected() {
        MusicService music_service = m_MusicServiceConnection.get();
        if (music_service != null) {
            music_service.randomizePlaylist();
        }
    }

    /**
     * Pops up a dialog to confirm overwriting the file.
     *
     * @param playlistFilename
     * @param playlistName
     */
    private void confirmOverwrite(final String playlistFilename, final String playlistName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getString(R.string.overwrite_playlist));
        builder.setPositiveButton(getString(R.string.comp_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                savePlaylist(playlistFilename, playlistName);
            }
        });

        builder.setNegativeButton(getString(R.string.comp_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Answering no reopens the name dialog so another name can be chosen.
                onSaveOptionSelected();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Saves the playlist to the filename specified.
     *
     * @param playlistFilename
     */
    private void savePlaylist(String playlistFilename, String playlistName) {
        MusicService music_service = m_MusicServiceConnection.get();
        if (music_service != null) {
            ArrayList<ITrack> tracks = music_service.getPlaylist().getPlaylist();
            String result;
            // An empty playlist is never written or ingested; the user gets a toast instead.
            if (tracks.size() > 0) {
                M3UFile m3u = new M3UFile(new File(playlistFilename));

                m3u.setTracks(tracks);
                m3u.write();
                // The file is closed before it is ingested, so the ingest reads the finished file.
                m3u.close();

                GMMLIngest ingest = new GMMLIngest(getApplicationContext());
                // Records the written file under the name the user typed, not under the file path.
                ingest.ingestPlaylistFile(playlistFilename, playlistName);

                result = playlistName + " saved";
            }
            else {
                result = "No tracks in playlist.  Cannot save file";
                GMLog.w(TAG, result);
            }
            Toast toast = Toast.makeText(this, result, Toast.LENGTH_SHORT);
            toast.show();
        }
    }


    /**
     * This method populates the list of tracks stored inside the Playlist class.
     **/
    private void populatePlaylist() {
        try {
            runOnUiThread(new Runnable() {
                public void run() {
                    // populatePlaylist can still run after onDestroy, for example from a
                    // preference change or a queued runnable. In that case the connection is null
                    // and nothing is done.
                    if (m_MusicServiceConnection != null) {
                        MusicService music_service = m_MusicServiceConnection.get();

                        if (music_service != null) {
                            GMLog.d(TAG, "Populating Playlist");

                            // The adapter gets its own copy of the service's list. Drag and swipe
                            // edits change this copy, and the service is updated separately
                            // through moveInPlaylist and removeFromPlaylist.
                            ArrayList<ITrack> playlist = new ArrayList<ITrack>(music_service.getPlaylist().getPlaylist());

                            // A new adapter is built on every repopulate, so all three display
                            // preferences below are applied again each time.
                            m_Adapter = new PlaylistAdapter(PlaylistActivity.this, R.layout.playlist_item_default, R.layout.playlist_item_highlight, playlist);

                            boolean wrap_playlist_items = PreferenceManager.getDefaultSharedPreferences(PlaylistActivity.this).
                                    getBoolean(PREF_WRAP_TRACKNAME, false);
                            // The wrap preference is inverted: wrapping enabled means single-line
                            // mode is off.
                            m_Adapter.setSingleLineMode((wrap_playlist_items == false));

                            boolean edit_mode = PreferenceManager.getDefaultSharedPreferences(PlaylistActivity.this).
                                    getBoolean(PREF_EDIT_MODE_ENABLED, false);
                            m_Adapter.setEditMode(edit_mode);

                            boolean filename_only = PreferenceManager.getDefaultSharedPreferences(PlaylistActivity.this).
                                    getBoolean(PREF_FILENAME_ONLY, false);
                            m_Adapter.setFilenameOnly(filename_only);

                            setListAdapter(m_Adapter);

                            ListView view = getListView();

                            int playlist_index = music_service.getPlaylistIndex();
                            view.setSelection(playlist_index);
                            m_Adapter.setSelectedIndex(playlist_index);
                        }
                        else {
                            GMLog.w(TAG, "MusicService not found");
                        }
                    }
                }
            });
        }
        catch (Exception ex) {
            GMLog.e(TAG, ex);
        }

    }

    /* Track Listener Methods */

    /**
     * Adds the necessary listeners to the MusicService, but only once.
     */
    private void registerMusicServiceListeners() {
        // Both onStart and onServiceConnected call this. The flag stops the listeners from being
        // added twice. When the service is not bound yet this does nothing, and onServiceConnected
        // registers them later.
        if (m_MusicServiceConnection.get() != null && m_RegisteredListeners == false) {
            registerForTrackChanges();
            registerForPlaylistChanges();
            m_RegisteredListeners = true;
        }
    }

    /**
     * Removes the listeners from the MusicService, but only once.
     */
    private void unregisterMusicServiceListeners() {
        // Removes the listeners in reverse order of registration. The flag makes repeated calls
        // harmless.
        if (m_MusicServiceConnection.get() != null && m_RegisteredListeners) {
            unregisterForPlaylistChanges();
            unregisterForTrackChanges();
            m_RegisteredListeners = false;
        }
    }


    /**
     * Registers the MusicService.OnTrackChangedListener class track changed events.
     */
    private void registerForTrackChanges() {
        m_MusicServiceConnection.get().registerTrackChangedListener(m_OnTrackChangedListener);
    }

    /**
     * Unregisters the MusicService.OnTrackChangedListener class track changed events.
     */
    private void unregisterForTrackChanges() {
        m_MusicServiceConnection.get().unregisterTrackChangedListener(m_OnTrackChangedListener);
    }

    /**
     * Registers the MusicService.OnPlaylistChangedListener class for playlist changed events.
     */
    private void registerForPlaylistChanges() {
        m_MusicServiceConnection.get().registerPlaylistChangedListener(m_OnPlaylistChangedListener);
    }

    /**
     * Unregisters the MusicService.OnPlaylistChangedListener class for playlist changed events.
     */
    private void unregisterForPlaylistChanges() {
        m_MusicServiceConnection.get().unregisterPlaylistChangedListener(m_OnPlaylistChangedListener);
    }

    /**
     * Moves the item from which to which position when a drag is done.
     */
    private TouchListView.DropListener onDrop = new TouchListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            /* Ignore the drop if they are trying to drop to the source */
            if (from == to)
                return;

            if (m_MusicServiceConnection != null) {
                MusicService music_service = m_MusicServiceConnection.get();

                if (music_service != null && m_Adapter != null) {
                    // The service's list is moved first. The adapter then repeats the same move
                    // locally, so both keep the same order without rebuilding the whole list.
                    music_service.moveInPlaylist(from, to);

                    /* Retrieve the ITrack object that was moved and add it to the selected position in the
                    PlaylistAdapter so the UI can update.
                     */
                    ITrack item = m_Adapter.getItem(from);
                    m_Adapter.remove(item);
                    m_Adapter.insert(item, to);

                    /* Update our selected item */
                    int index = m_Adapter.getSelectedIndex();
                    // Keeps the highlight on the same track after the move. Example: from=1, to=4,
                    // selected=3 shifts the selected row up to 2; from=5, to=2, selected=3 shifts
                    // it down to 4; if the selected row itself is dragged, the highlight follows
                    // it to the target position.
                    if (from == index)
                        m_Adapter.setSelectedIndex(to);
                    else if (from < index && to >= index)
                        m_Adapter.setSelectedIndex(index - 1);
                    else if (from > index && to <= index)
                        m_Adapter.setSelectedIndex(index + 1);
                }
            }
        }
    };

    /**
     * Remove the track from the playlist.
     */
    private TouchListView.RemoveListener onRemove = new TouchListView.RemoveListener() {
        @Override
        public void remove(int which) {
            MusicService music_service = m_MusicServiceConnection.get();

            if (music_service == null || m_Adapter == null)
                return;

            /* Don't remove the selected track */
            if (which == m_Adapter.getSelectedIndex())
                return;

            music_service.removeFromPlaylist(which);
            // Mirrors the removal in the adapter's copy, so the rows stay aligned with the
            // service's list.
            m_Adapter.remove(m_Adapter.getItem(which));

            /* Update our selected item */
            int index = m_Adapter.getSelectedIndex();
            if (which < index)
                m_Adapter.setSelectedIndex(index - 1);
        }
    };

    private SharedPreferences.OnSharedPreferenceChangeListener m_PreferenceChangeListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

                    // Only these two keys rebuild the list. Edit mode is already applied to the
                    // adapter directly when toggled.
                    if (key.equals(PREF_WRAP_TRACKNAME) || key.equals(PREF_FILENAME_ONLY)) {
                        populatePlaylist();
                    }
                }
            };
}
