/*
 * Lists the playlist files known to the music source in a cursor-backed list and lets the user
 * play, shuffle, queue, edit, overwrite or delete them; when started with the add-to-playlist
 * extra it instead acts as a picker that returns the tapped playlist's path. The same list view
 * switches between the root listing and an editor over one playlist file: a non-null m_RootAdapter
 * marks editor mode and holds the root adapter to put back, together with m_RootViewState and
 * m_SelectedFile. Opening a playlist reads the file on a background task and swaps the adapter on
 * the UI thread, while save, cancel and back close the editor adapter and restore the root one and
 * its scroll position. Service commands go through a connection bound in onStart and unbound in
 * onStop, and handlers skip their work when it returns no service. Saved instance state records
 * the open playlist path and both scroll positions so the editor can be reopened where it was.
 */
package prirelor.gmmp.activities;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import com.commonsware.cwac.tlv.TouchListView;

import prirelor.gmmp.GMListActivity;
import prirelor.gmmp.GMOptionsMenuHandler;
import prirelor.gmmp.ListViewState;
import prirelor.gmmp.MusicServiceActionHelper;
import prirelor.gmmp.R;
import prirelor.gmmp.adapters.PlaylistFileAdapter;
import prirelor.gmmp.core.BackgroundManager;
import prirelor.gmmp.core.ITrack;
import prirelor.gmmp.core.MusicService;
import prirelor.gmmp.core.MusicServiceConnection;
import prirelor.gmmp.data.DataManager;
import prirelor.gmmp.data.ingest.GMMLIngest;
import prirelor.gmmp.data.playlist.ILoadablePlaylistFile;
import prirelor.gmmp.data.playlist.M3UFile;
import prirelor.gmmp.data.playlist.PlaylistFileFactory;
import prirelor.gmmp.data.source.IMusicSource;
import prirelor.gmmp.skin.SkinManager;
import prirelor.gmmp.skin.SkinUtils;
import prirelor.gmmp.util.CompatibilityUtil;
import prirelor.gmmp.util.GMLog;
import prirelor.gmmp.util.PlaylistUtil;
import prirelor.gmmp.util.StringUtil;
import prirelor.gmmp.util.ViewUtil;
import prirelor.gmmp.views.ProgressBarTask;

import java.io.File;
import java.util.ArrayList;

/**
 * Receives item clicks for both the root listing and the editor, the GM options-menu callback, and
 * the focus-clearing callbacks used around the touch list view.
 */
public class PlaylistFilesActivity extends ListActivity implements AdapterView.OnItemClickListener, GMOptionsMenuHandler, GMListActivity
{
    // Constants
    private static final String TAG = "PlaylistFilesActivity";

    /**
     * Read in onItemClick on the root listing; when true a tap plays the playlist straight away
     * instead of opening it in the editor.
     */
    public static final String PREF_PLAY_ON_SELECT = "playlists_play_on_select";
    /**
     * Read once in onCreate with a default of false; when true the list becomes a picker with no
     * skin background, no context menu, and taps that end the activity with a result.
     */
    public static final String INTENT_EXTRA_ADD_TO_PLAYLIST_MODE = "add_to_playlist_mode";
    /**
     * Result extra holding the playlist_file_uri string of the tapped row, sent with RESULT_OK.
     */
    public static final String INTENT_EXTRA_SELECTED_PLAYLIST_FILE = "selected_playlist";
    /**
     * Bundle key for the absolute path of the playlist open in the editor; its presence is what
     * makes onRestoreInstanceState reopen the editor.
     */
    private static final String STATE_OPEN_PLAYLIST = "open_playlist_filename";
    /**
     * Editor scroll position keys, written only when the editor was showing at save time.
     */
    private static final String STATE_PLAYLIST_SAVE_INDEX = "playlist_listviewstate_index";
    private static final String STATE_PLAYLIST_SAVE_TOP = "playlist_listviewstate_top";
    /**
     * Root listing scroll position keys; always written, taken from m_RootViewState when the
     * editor was open.
     */
    private static final String STATE_SAVE_INDEX = "listviewstate_index";
    private static final String STATE_SAVE_TOP = "listviewstate_top";
    public static final int ADD_TO_PLAYLIST_REQUEST_ID = 742;

    // State
    private ListAdapter m_RootAdapter;
    /**
     * File shown in the editor; set together with m_RootAdapter and cleared on save, cancel and
     * destroy.
     */
    private File m_SelectedFile;
    /**
     * Root listing scroll position captured on the UI thread just before the editor adapter is
     * set, and restored when the editor is closed.
     */
    private ListViewState m_RootViewState;
    /**
     * Position captured in onPreClearFocus for onPostClearFocus to put back; null when the list
     * sat at index 0 with offset 0.
     */
    private ListViewState m_HackSavedViewState;

    // Service
    private MusicServiceConnection m_MusicServiceConnection;

    // Data
    private IMusicSource m_MusicSource;
    /**
     * Cursor behind the root listing; replaced by refreshAdapter and closed in onDestroy.
     */
    private Cursor m_PlaylistCursor;
    private boolean m_AddToPlaylistMode;

    // Views
    private View m_RootView;

    /**
     * Called when the activity is first created
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Asks for a 32-bit RGBA window surface before any content is set.
        getWindow().setFormat(PixelFormat.RGBA_8888);

        // Registered before the skinned layout is inflated and before the skin context is used for
        // the row adapter below.
        SkinManager.getInstance().registerContext(this);

        // Connection to the music service
        m_MusicServiceConnection = new MusicServiceConnection(getApplicationContext());

        // Inflate skinned layout
        m_RootView = SkinUtils.inflateLayout(R.layout.playlist_files_layout, null, false);
        // The layout's list must be a TouchListView, because getListView() is cast to that type
        // just below.
        setContentView(m_RootView);
        // Null means the root listing is shown, which the menus, back key and click handling all
        // test.
        m_RootAdapter = null;

        Intent myIntent = getIntent();
        // Missing extra means normal browsing mode.
        m_AddToPlaylistMode = myIntent.getBooleanExtra(INTENT_EXTRA_ADD_TO_PLAYLIST_MODE, false);

        if (!m_AddToPlaylistMode)
        {
            // The picker keeps the layout's own background; only the full browser gets the shared
            // background.
            BackgroundManager.getInstance().setBackground(m_RootView);
        }

        // Install listeners
        ListView lv = getListView();
        ((TouchListView) lv).setFastScrollEnabled(true);
        ((TouchListView) lv).setDropListener(onDrop);
        ((TouchListView) lv).setWindowManager((WindowManager) getSystemService(Context.WINDOW_SERVICE));
        // Default result so that finishing without a pick, for example via the back key, reports a
        // cancel to the caller; a tap in picker mode replaces it with RESULT_OK.
        setResult(RESULT_CANCELED);

        if (!m_AddToPlaylistMode)
        {
            // The picker shows no context menu, so the per-row commands are only reachable in
            // browsing mode.
            registerForContextMenu(getListView());
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            // On API 11 and later the picker hides the action bar; the version check keeps the
            // call off older platforms.
            CompatibilityUtil.hideActionBar(this);
        }

        // Hook event handlers
        lv.setOnItemClickListener(this);

        // Get the music source
        m_MusicSource = DataManager.getInstance().getMusicSource();

        // Map Cursor columns to views defined in the XML layout
        m_PlaylistCursor = m_MusicSource.getPlaylistFileCursor(this);
        // Ties the cursor to the activity lifecycle; refreshAdapter and onDestroy call
        // stopManagingCursor before replacing or closing it.
        startManagingCursor(m_PlaylistCursor);

        // Maps the display name column to the row's text view, with layout and view ids resolved
        // in the skin context; the cursor also needs an _id column, which SimpleCursorAdapter
        // requires and the context menu reads for deletes.
        ListAdapter adapter = new SimpleCursorAdapter(SkinManager.getInstance().getContext(), SkinUtils.getRemoteId(R.layout.playlist_file_item),
                m_PlaylistCursor, new String[] { "playlist_file_display_name" }, new int[] { SkinUtils.getRemoteId(R.id.playlist_file_listitem_name) });

        setListAdapter(adapter);
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Binding here and unbinding in onStop means get() can return null outside the visible
        // period, which is why the handlers check for a null service.
        m_MusicServiceConnection.bindTo();
    }

    @Override
    public void onStop()
    {
        super.onStop();

        m_MusicServiceConnection.unbindFrom();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        if (m_AddToPlaylistMode)
        {
            getListView().setOnItemClickListener(null);
        }

        // Management is stopped before the manual close, and any close failure is only logged so
        // the rest of the teardown still runs.
        stopManagingCursor(m_PlaylistCursor);

        try
        {
            m_PlaylistCursor.close();
            m_PlaylistCursor = null;
        }
        catch (Exception ex)
        {
            GMLog.e(TAG, ex);
        }

        // Releases the service connection and drops references; none of the handlers should run
        // after this point.
        m_MusicServiceConnection.destroy();
        m_MusicServiceConnection = null;
        m_RootView = null;
        m_RootAdapter = null;
        m_SelectedFile = null;
    }

    /**
     * Option menu for the playlist listing
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Menu entries follow the mode: the editor gets save and cancel, the root listing gets new
        // and refresh.
        if (m_RootAdapter != null)
        {
            menu.addSubMenu(0, R.id.menu_playlist_save, 0, R.string.save);
            menu.addSubMenu(0, R.id.menu_playlist_cancel, 0, R.string.cancel);
        }
        else
        {
            menu.addSubMenu(0, R.id.menu_playlist_new, 0, R.string.new_str);
            menu.addSubMenu(0, R.id.menu_lib_refresh, 0, R.string.refresh);
        }

        return true;
    }

    /**
     * Called when an option menu item is selected
     */
    @Override
    public boolean onGMOptionsItemSelected(MenuItem item)
    {
        // Returns true for refresh and for save while the editor is open; new, cancel and unknown
        // ids return false even when they acted.
        boolean retval = true;

        GMLog.v(TAG, "onOptionsItemSelected()");

        int item_id = item.getItemId();
        if (item_id == R.id.menu_lib_refresh)
        {
            refreshAdapter();
        }
        else if (item_id == R.id.menu_playlist_new)
        {
            // Opens the shared save dialog through the service connection; the completion listener
            // re-queries the list so a newly saved playlist appears.
            PlaylistUtil.showSaveDialog(this, m_MusicServiceConnection, true, new PlaylistUtil.OnPlaylistSaveCompleteListener()
            {
                @Override
                public void onPlaylistSaveComplete()
                {
                    refreshAdapter();
                }
            });

            retval = false;
        }
        else if (item_id == R.id.menu_playlist_save)
        {
            if (m_RootAdapter != null)
            {
                savePlaylistChanges();
            }
            else
            {
                retval = false;
            }
        }
        else if (item_id == R.id.menu_playlist_cancel)
        {
            if (m_RootAdapter != null)
            {
                // Cancel closes the editor adapter without writing its edits, then restores the
                // root listing the same way savePlaylistChanges does.
                PlaylistFileAdapter file_adapter = (PlaylistFileAdapter) getListAdapter();
                file_adapter.close();

                setListAdapter(m_RootAdapter);
                // Restores the root scroll position before the state holding it is cleared.
                m_RootViewState.restore(getListView());
                m_RootAdapter = null;
                m_RootViewState = null;
                m_SelectedFile = null;
            }

            retval = false;
        }
        else
        {
            retval = false;
        }

        return retval;
    }

    /**
     * Moves a track within the open playlist when it is dragged and dropped
     */
    private TouchListView.DropListener onDrop = new TouchListView.DropListener()
    {
        @Override
        public void drop(int from, int to)
        {
            // Positions are editor list indices; because the track is removed before it is
            // inserted, later indices shift down, so on [A,B,C,D] from=1 to=3 removes B to give
            // [A,C,D] and then inserts at 3 to give [A,C,D,B].
            GMLog.i(TAG, "from: " + from + " to: " + to);

            if (from != to)
            {
                // Only meaningful while the editor adapter is shown, since the root listing uses a
                // cursor adapter.
                PlaylistFileAdapter adapter = (PlaylistFileAdapter) getListAdapter();
                if (adapter != null)
                {
                    ITrack item = (ITrack) adapter.getItem(from);

                    adapter.remove(item);
                    adapter.insert(item, to);
                }
            }
        }
    };

    private TouchListView.RemoveListener onRemove = new TouchListView.RemoveListener()
    {
        @Override
        public void remove(int which)
        {
            m_MusicServiceConnection.get();
        }
    };

    /**
     * Saves any edits to the open playlist and returns to the playlist listing
     */
    private void savePlaylistChanges()
    {
        // Precondition: the editor is open, so the list adapter is a PlaylistFileAdapter and
        // m_RootViewState was captured when it was set.
        PlaylistFileAdapter file_adapter = (PlaylistFileAdapter) getListAdapter();

        // The file is written only when the adapter reports edits, so a plain view-and-close
        // leaves it untouched.
        if (file_adapter.hasChanged())
        {
            file_adapter.saveChanges();
        }

        // The adapter is closed before the root adapter is reinstated; the order of the steps that
        // follow mirrors the cancel path.
        file_adapter.close();

        setListAdapter(m_RootAdapter);
        m_RootViewState.restore(getListView());
        m_RootAdapter = null;
        m_RootViewState = null;
        m_SelectedFile = null;
    }

    /**
     * Create context menu for each track listing
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, view, menuInfo);

        MenuInflater inflater = getMenuInflater();

        // The root listing and the editor inflate different context menus, matching the two
        // branches of onContextItemSelected.
        if (m_RootAdapter == null)
        {
            inflater.inflate(R.menu.contextmenu_playlist_files, menu);
        }
        else
        {
            inflater.inflate(R.menu.contextmenu_playlist_file_editor, menu);
        }
    }

    /**
     * Called when a context menu item is selected
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        boolean retval = true;

        // Every context command needs the bound service; without it the selection falls through to
        // the default handling.
        MusicService music_service = m_MusicServiceConnection.get();

        if (music_service != null)
        {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

            if (m_RootAdapter == null)
            {
                // Root mode: the adapter item is the cursor moved to the pressed row, from which
                // the file path and database id are read.
                Cursor cursor = (Cursor) getListAdapter().getItem(info.position);
                String filename = cursor.getString(cursor.getColumnIndex("playlist_file_uri"));
                Long id = cursor.getLong(cursor.getColumnIndex("_id"));

                File file = new File(filename);
                // A missing file is logged and passed to the default handling, so no command runs
                // on a stale database row.
                if (file.exists())
                {
                    switch (item.getItemId())
                    {
                    case R.id.contextmenu_play:
                        onPlayMenuSelected(music_service, file, false);
                        break;
                    case R.id.contextmenu_shuffle:
                        onPlayMenuSelected(music_service, file, true);
                        break;
                    case R.id.contextmenu_enqueue_first:
                        onEnqueueFirstMenuSelected(music_service, file);
                        break;
                    case R.id.contextmenu_enqueue_last:
                        onEnqueueLastMenuSelected(music_service, file);
                        break;
                    case R.id.contextmenu_edit:
                        onEditMenuSelected(file);
                        break;
                    case R.id.contextmenu_save_to:
                        onSaveToMenuSelected(file);
                        break;
                    case R.id.contextmenu_delete:
                        // The database id is passed along so the row can be removed even if the
                        // file itself is already gone.
                        onDeleteMenuSelected(file, id);
                        break;
                    default:
                        retval = super.onContextItemSelected(item);
                        break;
                    }
                }
                else
                {
                    GMLog.e(TAG, "Playlist not found: " + filename + " - Clean database to remove (Scanner -> Menu -> Clean Database");
                    retval = super.onContextItemSelected(item);
                }
            }
            else
            {
                // Handle item selection
                switch (item.getItemId())
                {
                // Editor mode: the position indexes the tracks of the open playlist rather than
                // playlist files.
                case R.id.contextmenu_play:
                    onTrackPlay(info.position);
                    break;
                case R.id.contextmenu_enqueue_first:
                    onTrackEnqueueFirst(info.position);
                    break;
                case R.id.contextmenu_enqueue_last:
                    onTrackEnqueueLast(info.position);
                    break;
                case R.id.contextmenu_delete:
                    onTrackDelete(info.position);
                    break;
                default:
                    retval = super.onContextItemSelected(item);
                    break;
                }
            }
        }
        else
        {
            GMLog.w(TAG, "MusicService not found");
            retval = super.onContextItemSelected(item);
        }

        return retval;
    }

    /**
     * Back closes the picker, or saves and closes the open playlist
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // In picker mode back finishes the activity with the default cancelled result; in the
        // editor back saves and returns to the root listing; in every other case false is returned
        // without handling the key.
        boolean retval = false;

        if (m_AddToPlaylistMode)
        {
            if (keyCode == KeyEvent.KEYCODE_BACK)
            {
                finish();
                retval = true;
            }
        }
        else if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (m_RootAdapter != null)
            {
                savePlaylistChanges();
                retval = true;
            }
        }

        return retval;
    }

    /**
     * Handles a click on a playlist or on a track of the open playlist
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View theView, int position, long id)
    {
        ListAdapter adapter = getListAdapter();

        // Picker mode reads the tapped row's uri and returns it to the caller instead of playing
        // anything.
        if (m_AddToPlaylistMode)
        {
            // Build playlist file from cursor
            Cursor cursor = (Cursor) getListAdapter().getItem(position);
            String filename = cursor.getString(cursor.getColumnIndex("playlist_file_uri"));

            Intent intent = new Intent();
            intent.putExtra(INTENT_EXTRA_SELECTED_PLAYLIST_FILE, filename);
            setResult(RESULT_OK, intent);
            finish();
        }
        else if (adapter instanceof PlaylistFileAdapter)
        {
            // Editor mode: what a tap does depends on the song-select preferences, read fresh on
            // each tap.
            MusicService music_service = m_MusicServiceConnection.get();

            if (music_service != null)
            {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

                String action;

                // Separate preferences apply while music is playing and while it is stopped; both
                // default to "1".
                if (music_service.isPlaying())
                {
                    action = prefs.getString("lib_song_onselect_playing", "1");
                }
                else
                {
                    action = prefs.getString("lib_song_onselect", "1");
                }

                // "1" plays the playlist from the tapped track, "2" queues that track to play next
                // and "3" appends it; for example a stored "3" while playing appends the tapped
                // track, and any other value is only logged.
                if (action.equals("1"))
                {
                    onTrackPlay(position);
                }
                else if (action.equals("2"))
                {
                    onTrackEnqueueFirst(position);
                }
                else if (action.equals("3"))
                {
                    onTrackEnqueueLast(position);
                }
                else
                {
                    GMLog.e(TAG, "Invalid preference for SONG_ONSELECT, doing nothing");
                }
            }
            else
            {
                GMLog.w(TAG, "MusicService not found");
            }
        }
        else
        {
            // Root mode: opening or playing a playlist needs the service, and the file must still
            // exist on disk.
            MusicService music_service = m_MusicServiceConnection.get();
            if (music_service != null)
            {
                // Build playlist file from cursor
                Cursor cursor = (Cursor) adapter.getItem(position);
                String filename = cursor.getString(cursor.getColumnIndex("playlist_file_uri"));

                File file = new File(filename);
                if (file.exists())
                {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

                    if (prefs.getBoolean(PlaylistFilesActivity.PREF_PLAY_ON_SELECT, false))
                    {
                        onPlayMenuSelected(music_service, file, false);
                    }
                    else
                    {
                        // Read playlist
                        final ILoadablePlaylistFile playlist_file = PlaylistFileFactory.CreatePlaylistFile(this, file);
                        // The factory can return null, in which case the tap does nothing.
                        if (playlist_file != null)
                        {
                            // The mode flips to editor before the load finishes; m_RootViewState
                            // is only set later on the UI thread.
                            m_RootAdapter = adapter;
                            m_SelectedFile = file;

                            Runnable task = new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(PlaylistFilesActivity.this);
                                    final String encoding = prefs.getString("playlist_encoding", "UTF-8");

                                    // Reads the file on the worker thread with the encoding
                                    // preference, which defaults to UTF-8, and builds the adapter
                                    // there as well.
                                    playlist_file.read(encoding);

                                    final ListAdapter aptr = new PlaylistFileAdapter(PlaylistFilesActivity.this, playlist_file);

                                    // Update UI
                                    runOnUiThread(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            // Captures the root scroll position on the UI thread
                                            // immediately before the editor adapter replaces the
                                            // root one.
                                            m_RootViewState = new ListViewState(getListView());
                                            setListAdapter(aptr);
                                        }
                                    });
                                }
                            };

                            // ProgressBarTask runs the load while showing the loading message.
                            ProgressBarTask progress_bar = new ProgressBarTask(this, task);
                            progress_bar.setMessage(getString(R.string.loading));
                            progress_bar.start();
                        }
                    }
                }
            }
        }
    }

    /**
     * Override in order to restore any user settings.
     * 
     * @param savedInstanceState Bundle containing the activity's previous saved state
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);

        GMLog.d(TAG, "Restoring instance state");

        // Absent keys read as 0, so the list then restores to its top.
        int index = savedInstanceState.getInt(STATE_SAVE_INDEX);
        int top = savedInstanceState.getInt(STATE_SAVE_TOP);
        ListViewState view_state = new ListViewState(index, top);
        view_state.restore(getListView());

        // A saved path means the editor was open; the playlist is reloaded with the same steps
        // onItemClick uses.
        final String open_playlist = savedInstanceState.getString(STATE_OPEN_PLAYLIST);
        if (open_playlist != null)
        {
            final int playlist_index = savedInstanceState.getInt(STATE_PLAYLIST_SAVE_INDEX);
            final int playlist_top = savedInstanceState.getInt(STATE_PLAYLIST_SAVE_TOP);

            File file = new File(open_playlist);
            if (file.exists())
            {
                // Read playlist
                final ILoadablePlaylistFile playlist_file = PlaylistFileFactory.CreatePlaylistFile(this, file);
                if (playlist_file != null)
                {
                    // At this point the list still shows the cursor adapter created in onCreate,
                    // which becomes the adapter to return to.
                    m_RootAdapter = getListAdapter();
                    m_SelectedFile = file;

                    Runnable task = new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(PlaylistFilesActivity.this);
                            final String encoding = prefs.getString("playlist_encoding", "UTF-8");

                            playlist_file.read(encoding);

                            final ListAdapter aptr = new PlaylistFileAdapter(PlaylistFilesActivity.this, playlist_file);

                            // Update UI
                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    m_RootViewState = new ListViewState(getListView());
                                    setListAdapter(aptr);

                                    // The editor position is applied after the new adapter is set,
                                    // so it refers to the track list and not to the root listing.
                                    ListViewState view_state = new ListViewState(playlist_index, playlist_top);
                                    view_state.restore(getListView());
                                }
                            });
                        }
                    };

                    ProgressBarTask progress_bar = new ProgressBarTask(this, task);
                    progress_bar.setMessage(getString(R.string.loading));
                    progress_bar.start();
                }
            }
        }
    }

    /**
     * Override in order to close any open playlist.
     * 
     * @param savedInstanceState Bundle in which to store the activity's previous saved state
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);

        GMLog.d(TAG, "Saving instance state");

        // In editor mode the root position comes from the stored m_RootViewState, because the list
        // view currently shows the playlist.
        if (m_RootAdapter != null)
        {
            // Save position on root
            if (m_RootViewState != null)
            {
                savedInstanceState.putInt(STATE_SAVE_INDEX, m_RootViewState.getIndex());
                savedInstanceState.putInt(STATE_SAVE_TOP, m_RootViewState.getTop());
            }

            // Save playlist
            savedInstanceState.putString(STATE_OPEN_PLAYLIST, m_SelectedFile.getAbsolutePath());

            // Save position on playlist
            ListViewState view_state = new ListViewState(getListView());
            // This is the editor's own scroll position, saved under the playlist keys.
            savedInstanceState.putInt(STATE_PLAYLIST_SAVE_INDEX, view_state.getIndex());
            savedInstanceState.putInt(STATE_PLAYLIST_SAVE_TOP, view_state.getTop());

            Adapter adptr = getListAdapter();
            if (adptr instanceof PlaylistFileAdapter)
            {
                PlaylistFileAdapter file_adapter = (PlaylistFileAdapter) getListAdapter();
                // Pending edits are written here because the adapter is closed below.
                if (file_adapter.hasChanged())
                {
                    file_adapter.saveChanges();
                }

                file_adapter.close();
                // Returning early keeps the root keys holding the root position instead of the
                // editor's.
                return;
            }
        }

        // Root mode: the current list position is the root position.
        ListViewState view_state = new ListViewState(getListView());
        savedInstanceState.putInt(STATE_SAVE_INDEX, view_state.getIndex());
        savedInstanceState.putInt(STATE_SAVE_TOP, view_state.getTop());
    }

    /**
     * Called before the touch list view attempts to clear the current list item focus
     */
    @Override
    public void onPreClearFocus()
    {
        m_HackSavedViewState = new ListViewState(getListView());

        // A position of index 0 with offset 0 is treated as nothing to restore, so
        // onPostClearFocus leaves the list alone.
        if (m_HackSavedViewState.getIndex() == 0 && m_HackSavedViewState.getTop() == 0)
        {
            m_HackSavedViewState = null;
        }
    }

    /**
     * Called after the touch list view clears the current list item focus
     */
    @Override
    public void onPostClearFocus()
    {
        if (m_HackSavedViewState != null)
        {
            // Puts the list back where it was before the touch list view cleared its focus.
            m_HackSavedViewState.restore(getListView());
        }
    }

    /**
     * Called when the user requests to play from context menu
     */
    private void onPlayMenuSelected(MusicService musicService, File selectedFile, boolean shuffle)
    {
        // For shuffle the temporary shuffle mode is set before the file is loaded; after loading,
        // the shuffle mode is set through the helper and the loaded queue is randomized.
        if (shuffle)
        {
            musicService.setShuffleModeTemp(1);
        }

        musicService.playPlaylistFile(selectedFile);
        // The file name is formatted into the playing_toast string.
        Toast.makeText(getApplicationContext(), String.format(getString(R.string.playing_toast), selectedFile.getName()), Toast.LENGTH_SHORT).show();

        if (shuffle)
        {
            MusicServiceActionHelper.setShuffleMode(this, 0);
            musicService.randomizePlaylist();
        }

        // Navigate to now playing
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("lib_return_to_now_playing", false))
        {
            ViewUtil.navigateToActivity(this, NowPlayingActivity.class);
        }
    }

    /**
     * Called when the user requests to play next from context menu
     */
    private void onEnqueueFirstMenuSelected(MusicService musicService, File selectedFile)
    {
        // Hands the whole playlist file to the service to play after the current track.
        musicService.playPlaylistFileNext(selectedFile);
    }

    /**
     * Called when the user requests to enqueue from context menu
     */
    private void onEnqueueLastMenuSelected(MusicService musicService, File selectedFile)
    {
        // Hands the whole playlist file to the service to append to the queue.
        musicService.enqueuePlaylistFile(selectedFile);
    }

    /**
     * Called when the user requests save to from context menu
     * 
     * @param selectedFile The selected file
     */
    private void onSaveToMenuSelected(File selectedFile)
    {
        // Only files with the m3u extension can be overwritten, since the write goes through
        // M3UFile; any other format only shows an error popup.
        if (StringUtil.hasExtension(selectedFile.getName(), new String[] { "m3u" }))
        {
            confirmOverwrite(selectedFile);
        }
        else
        {
            showInvalidFormatPopup();
        }
    }

    /**
     * Called when user requests edit from context menu
     * 
     * @param selectedFile The selected file
     */
    private void onEditMenuSelected(File selectedFile)
    {
        // Opens the playlist in the editor with the same background load as a tap on the root
        // listing.
        if (selectedFile.exists())
        {
            // Read playlist
            final ILoadablePlaylistFile playlist_file = PlaylistFileFactory.CreatePlaylistFile(this, selectedFile);
            if (playlist_file != null)
            {
                m_RootAdapter = getListAdapter();
                m_SelectedFile = selectedFile;

                Runnable task = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(PlaylistFilesActivity.this);
                        final String encoding = prefs.getString("playlist_encoding", "UTF-8");

                        playlist_file.read(encoding);

                        final ListAdapter aptr = new PlaylistFileAdapter(PlaylistFilesActivity.this, playlist_file);

                        // Update UI
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                m_RootViewState = new ListViewState(getListView());
                                setListAdapter(aptr);
                            }
                        });
                    }
                };

                ProgressBarTask progress_bar = new ProgressBarTask(this, task);
                progress_bar.setMessage(getString(R.string.loading));
                progress_bar.start();
            }
        }
    }

    /**
     * Called when the user requests to delete playlist from context menu
     * 
     * @param selectedFile The selected file
     * @param id The id of the item in the database
     */
    private void onDeleteMenuSelected(final File selectedFile, final long id)
    {
        // On yes the file is deleted if it exists, and a failed delete is logged and toasted; the
        // database row is removed whatever the file result, and then the list is re-queried. No
        // does nothing.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.delete_playlist));
        builder.setPositiveButton(getString(R.string.comp_yes), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int item)
            {
                // Delete file
                if (selectedFile.exists())
                {
                    if (!selectedFile.delete())
                    {
                        String message = getString(R.string.failed_to_delete) + " " + selectedFile.getName();

                        GMLog.e(TAG, message);

                        // Notify
                        Toast toast = Toast.makeText(PlaylistFilesActivity.this, message, Toast.LENGTH_SHORT);
                        toast.show();
                    }
                }

                // Delete from database
                GMMLIngest ingest = new GMMLIngest(getApplicationContext());
                ingest.deletePlaylistFile(id);
                ingest.close();

                refreshAdapter();
            }
        });
        builder.setNegativeButton(getString(R.string.comp_no), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int item)
            {
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Makes the music service play from this position in the list.
     */
    public void onTrackPlay(int index)
    {
        // Plays the whole track list of the open playlist starting at the given index.
        GMLog.d(TAG, "onTrackPlay()");
        MusicService music_service = m_MusicServiceConnection.get();

        if (music_service != null)
        {
            PlaylistFileAdapter adapter = (PlaylistFileAdapter) getListAdapter();
            music_service.play(adapter.getTracks(), index);

            // Navigate to now playing
            if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("lib_return_to_now_playing", false))
            {
                // Save before navigating to NowPlaying
                savePlaylistChanges();

                ViewUtil.navigateToActivity(this, NowPlayingActivity.class);
            }
        }
    }

    /**
     * Adds to the play list, in the next position, this track or selection.
     */
    public void onTrackEnqueueFirst(int index)
    {
        GMLog.d(TAG, "onTrackEnqueueFirst()");
        MusicService music_service = m_MusicServiceConnection.get();

        if (music_service != null)
        {
            PlaylistFileAdapter adapter = (PlaylistFileAdapter) getListAdapter();
            // Queues just the track at the given index to play next.
            music_service.playNext(adapter.getItem(index));
        }
    }

    /**
     * Adds to the play list, in the last position, this track or selection.
     */
    public void onTrackEnqueueLast(int index)
    {
        GMLog.d(TAG, "onTrackEnqueueLast()");
        MusicService music_service = m_MusicServiceConnection.get();

        if (music_service != null)
        {
            PlaylistFileAdapter adapter = (PlaylistFileAdapter) getListAdapter();
            // Appends just the track at the given index to the end of the queue.
            music_service.enqueue(adapter.getItem(index));
        }
    }

    /**
     * Removes from the play list this track or selection.
     */
    public void onTrackDelete(int index)
    {
        GMLog.d(TAG, "onTrackDelete()");

        PlaylistFileAdapter adapter = (PlaylistFileAdapter) getListAdapter();
        // Removes the track from the adapter only; the file changes when the edits are saved.
        adapter.remove(index);
    }

    /**
     * The selected file type is not supported for overwriting
     */
    private void showInvalidFormatPopup()
    {
        // Shown when save-to is chosen for a file without the m3u extension; the OK button only
        // dismisses it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.error));
        builder.setMessage(getString(R.string.overwrite_playlist_error));
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int item)
            {
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Prompts user to confirm overwrite playlist
     * 
     * @param playlistFile The file to be written to
     */
    private void confirmOverwrite(final File playlistFile)
    {
        // Asks before replacing the file's contents; only yes writes anything.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.overwrite_playlist));
        builder.setPositiveButton(getString(R.string.comp_yes), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int item)
            {
                savePlaylist(playlistFile);
            }
        });
        builder.setNegativeButton(getString(R.string.comp_no), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int item)
            {
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Saves track data to playlist
     * 
     * @param playlistFile The file to be written to
     */
    private void savePlaylist(File playlistFile)
    {
        // Replaces the file's contents with the service's current play queue as M3U; an empty
        // queue writes nothing and shows a warning toast instead. Nothing happens if the service
        // is not bound.
        MusicService music_service = m_MusicServiceConnection.get();

        if (music_service != null)
        {
            String message;

            ArrayList<ITrack> items = music_service.getPlaylist().getPlaylist();
            if (items.size() > 0)
            {
                M3UFile m3u = new M3UFile(playlistFile);
                m3u.setTracks(items);
                m3u.write();
                m3u.close();

                message = getString(R.string.playlist_overwritten);
            }
            else
            {
                message = getString(R.string.no_tracks_in_playlist_error);
                GMLog.w(TAG, message);
            }

            // Notify
            Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Refresh current adapter
     */
    private void refreshAdapter()
    {
        try
        {
            // Management of the old cursor stops on the calling thread, and it stays open until
            // its replacement is shown.
            if (m_PlaylistCursor != null)
            {
                stopManagingCursor(m_PlaylistCursor);
            }

            final Cursor old_cursor = m_PlaylistCursor;

            // Query a new playlist cursor
            Runnable task = new Runnable()
            {
                @Override
                public void run()
                {
                    m_MusicSource = DataManager.getInstance().getMusicSource();
                    // The query runs on a new background thread, and the music source is fetched
                    // again before querying.
                    m_PlaylistCursor = m_MusicSource.getPlaylistFileCursor(PlaylistFilesActivity.this);

                    // Invoke on UI thread
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // The adapter is built and set on the UI thread, with the new cursor
                            // managed like the one from onCreate.
                            startManagingCursor(m_PlaylistCursor);

                            ListAdapter adapter = new SimpleCursorAdapter(SkinManager.getInstance().getContext(),
                                    SkinUtils.getRemoteId(R.layout.playlist_file_item), m_PlaylistCursor,
                                    new String[] { "playlist_file_display_name" },
                                    new int[] { SkinUtils.getRemoteId(R.id.playlist_file_listitem_name) });

                            setListAdapter(adapter);

                            // The old cursor is closed only after the new adapter is in place, and
                            // only when the source returned a different cursor object, so the list
                            // never points at a closed cursor.
                            if (old_cursor != null && old_cursor != m_PlaylistCursor)
                            {
                                old_cursor.close();
                            }

                            // A refresh always ends in the root listing and clears editor mode.
                            m_RootAdapter = null;
                        }
                    });
                }
            };

            // Exceptions are caught only while the task is set up and started; the query itself
            // runs on the new thread.
            new Thread(task).start();
        }
        catch (Exception ex)
        {
            GMLog.e(TAG, ex);
        }
    }
}
