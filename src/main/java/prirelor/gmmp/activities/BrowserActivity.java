/*
 * Lets the user browse the configured music folders as a list and act on what is in them: play,
 * queue, rate, tag, add to a playlist, delete or rescan. Each folder level is a BrowserListAdapter
 * on m_AdapterStack, with a parallel m_ViewStates stack that holds the scroll position to return
 * to. pushAdapter, popAdapter and the view-state methods must keep the two stacks in step.
 * Playback goes through the MusicService reached by m_MusicServiceConnection, which is bound in
 * onStart and unbound in onStop; it also reports track changes so the playing row's icon can move.
 * Both stacks are saved as folder paths and scroll positions, and rebuilt from them on restore.
 */
package prirelor.gmmp.activities;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import prirelor.gmmp.GMListActivity;
import prirelor.gmmp.GMOptionsMenuHandler;
import prirelor.gmmp.ListViewState;
import prirelor.gmmp.MusicServiceActionHelper;
import prirelor.gmmp.R;
import prirelor.gmmp.adapters.BrowserListAdapter;
import prirelor.gmmp.core.BackgroundManager;
import prirelor.gmmp.core.ITrack;
import prirelor.gmmp.core.MusicService;
import prirelor.gmmp.core.MusicServiceConnection;
import prirelor.gmmp.core.Playlist;
import prirelor.gmmp.core.Track;
import prirelor.gmmp.data.DataManager;
import prirelor.gmmp.data.cue.CUEFile;
import prirelor.gmmp.data.ingest.GMMLIngest;
import prirelor.gmmp.data.playlist.AddToPlaylistHelper;
import prirelor.gmmp.data.scanner.FileScanService;
import prirelor.gmmp.data.source.IMusicSource;
import prirelor.gmmp.skin.SkinManager;
import prirelor.gmmp.skin.SkinUtils;
import prirelor.gmmp.util.FileComparator;
import prirelor.gmmp.util.GMLog;
import prirelor.gmmp.util.StringUtil;
import prirelor.gmmp.util.SupportedFileFilter;
import prirelor.gmmp.util.ViewUtil;
import prirelor.gmmp.views.ListPreferenceDialog;
import prirelor.gmmp.views.ProgressBarTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Stack;

/**
 * GMOptionsMenuHandler supplies onGMOptionsItemSelected, which handles the sort, jump and refresh
 * entries added in onCreateOptionsMenu. GMListActivity supplies onPreClearFocus and
 * onPostClearFocus, which save and then reapply the list position around a focus change.
 */
public class BrowserActivity extends ListActivity implements GMOptionsMenuHandler, GMListActivity {
    public static final String TAG = "BrowserActivity";

    // Local shared preferences
    public static final String PREF_DELETE_WITHOUT_CONFIRMATION = "browser_delete_without_confirmation";
    /**
     * Read into m_ReadTags, which is passed to every BrowserListAdapter built here. A change to it
     * rebuilds the whole stack through reset, so no level keeps the old setting.
     */
    private static final String PREF_SCAN_TAGS = "browser_read_tags";
    private static final String PREF_LIST_SORT = "browser_list_sort";
    /**
     * The sort values are strings because the preference is stored as a string. sortAdapter
     * compares against these exact values, and it also compares Integer.toString(m_SortSelection),
     * so a selection of 5 becomes "5" and picks type ascending.
     */
    private static final String LIST_SORT_NAME_ASC = "1";
    private static final String LIST_SORT_NAME_DESC = "2";
    private static final String LIST_SORT_SIZE_ASC = "3";
    private static final String LIST_SORT_SIZE_DESC = "4";
    private static final String LIST_SORT_TYPE_ASC = "5";
    private static final String LIST_SORT_TYPE_DESC = "6";
    private static final String LIST_SORT_DATE_ASC = "7";
    private static final String LIST_SORT_DATE_DESC = "8";
    private static final String LIST_SORT_TRACKNO_ASC = "9";
    private static final String LIST_SORT_TRACKNO_DESC = "10";
    private static final String LIST_SORT_TRACKNAME_ASC = "11";
    private static final String LIST_SORT_TRACKNAME_DESC = "12";
    private static final String LIST_SORT_ARTIST_ASC = "13";
    private static final String LIST_SORT_ARTIST_DESC = "14";
    /**
     * When false, updateCurrentLocation always hides the location text. A change to it is applied
     * at once by the preference listener.
     */
    private static final String PREF_SHOW_CURRENT_LOCATION = "browser_show_current_location";
    public static final String PREF_SHOW_FOLDER_STATS = "browser_folder_show_stats";

    /**
     * Combined in onCreate with the absence of saved state, so a restored activity keeps its
     * restored folder instead of jumping.
     */
    private static final String PREF_START_IN_PLAYING_FOLDER = "browser_start_in_playing_folder";
    private static final String PREF_SONG_ONSELECT = "lib_song_onselect";
    /**
     * Used instead of PREF_SONG_ONSELECT when the service reports it is playing, so a click can
     * queue the item rather than interrupt playback.
     */
    private static final String PREF_SONG_ONSELECT_PLAYING = "lib_song_onselect_playing";
    /**
     * The accepted values of both on-select preferences. Any other stored value makes the click
     * handlers log an error and do nothing.
     */
    private static final String SONG_ONSELECT_PLAY = "1";
    private static final String SONG_ONSELECT_PLAY_NEXT = "2";
    private static final String SONG_ONSELECT_ENQUEUE = "3";

    /**
     * Defaults to true. When set, playing a single song queues every supported audio file in the
     * visible folder, starting at that song (see playSongWithAlbum).
     */
    private static final String PREF_SONG_ONPLAY_FULLALBUM = "lib_song_onplay_fullalbum";

    // State save keys
    private static final String STATE_SAVE_INDEX = "listviewstate_index";
    /**
     * Together with STATE_SAVE_INDEX, holds parallel int arrays: element i of each describes the
     * same ListViewState.
     */
    private static final String STATE_SAVE_TOP = "listviewstate_top";
    /**
     * Holds the folder path of each adapter on the stack, bottom first. The root is left out when
     * its adapter reports no parent file.
     */
    private static final String STATE_SAVE_FILES = "filestack";

    /**
     * Marks that no menu-chosen sort overrides the preference, so sortAdapter reads
     * PREF_LIST_SORT.
     */
    private static final int SORT_NONE = -1;

    // Data
    private IMusicSource m_MusicSource;

    // Layout
    private View m_RootView;
    /**
     * Shows the path of the top folder relative to the first folder below the root. It is hidden
     * at the root level.
     */
    private TextView m_CurrentLocationTextView;

    // Stores the folder file objects from the start of the music folder to the
    // current music folder
    // when the user navigates a folder structure.
    private Stack<BrowserListAdapter> m_AdapterStack;

    // Stores the view states for the adapters in the adapter stack so that
    // navigation
    // doesn't lose the list view scroll and selection state
    private Stack<ListViewState> m_ViewStates;

    // Preferences
    private SharedPreferences m_Preferences;
    /**
     * Cached because each new BrowserListAdapter needs it. It is refreshed only by the preference
     * listener.
     */
    private boolean m_ReadTags;
    /**
     * A one-shot flag. jumpToPlayingFolder clears it, and so does a VIEW_FOLDER intent, so a later
     * service connection does not move the list away from the requested folder.
     */
    private boolean m_JumpToPlayingFolder;

    // Local variables
    private File m_RootFile;

    // Playing Info
    private File m_PlayingFile;

    // Music Service
    private MusicServiceConnection m_MusicServiceConnection = new MusicServiceConnection(this) {
        // Called once the bind started in onStart completes. registerMusicServiceListeners called
        // in onStart is a no-op until then, so the listener registration really happens here.
        @Override
        public void onServiceConnected(ComponentName ClassName, IBinder Service) {
            GMLog.v(TAG, "onServiceConnected()");
            super.onServiceConnected(ClassName, Service);

            // onDestroy sets this field to null, so the check keeps a late connection callback
            // from touching released state.
            if (m_MusicServiceConnection != null) {
                // Register Track Changed listeners
                registerMusicServiceListeners();

                // Mark the currently playing file
                MusicService musicservice = m_MusicServiceConnection.get();
                if (musicservice != null) {
                    // Sets m_PlayingFile before the jump, because building adapters in jumpToFile
                    // marks the playing row from that field.
                    setPlayingFile(musicservice.getCurrentlyPlayingTrack());

                    // Jump to the playing folder if the options is set
                    if (m_JumpToPlayingFolder) {
                        // Happens at most once per activity, because jumpToPlayingFolder clears
                        // m_JumpToPlayingFolder.
                        jumpToPlayingFolder();
                    }
                }
            }
        }
    };

    // List item click listener
    private AdapterView.OnItemClickListener m_ListOnItemClickListener = new AdapterView.OnItemClickListener() {

        // Routes a tap by the type of item. The back row goes up one level, a folder goes down one
        // level, and a file is dispatched by its extension.
        @Override
        public void onItemClick(AdapterView<?> Parent, View TheView, int Position, long Id) {
            // Check if the item was the back item
            if (Position == 0 && m_AdapterStack.size() > 1) {
                // Only adapters below the root carry a back row at position 0. At the root level
                // (stack size 1), position 0 is a real item and falls through to the else branch.
                popAdapter();
            }
            // If we have a directory, browse it, otherwise try to play the
            // selected song
            else {
                File file = (File) Parent.getItemAtPosition(Position);
                if (file.isDirectory()) {
                    // The one-argument pushAdapter saves the current list position first, so going
                    // back returns to the row that was tapped. The quick scan then asks
                    // FileScanService to index the opened folder.
                    BrowserListAdapter adapter = new BrowserListAdapter(BrowserActivity.this, file, true,
                            m_ReadTags);
                    pushAdapter(adapter);
                    quickScanFolder(file);
                } else if (file.isFile()) {
                    // Playlist extensions are checked before cue-sheet extensions, and anything
                    // else is treated as a song; handleOnSongItemClick logs and does nothing if
                    // the music source has no URI for it.
                    if (StringUtil.hasExtension(file.getName(), Playlist.SUPPORTED_FILETYPES)) {
                        handleOnPlaylistItemClick(file);
                    } else if (StringUtil.hasExtension(file.getName(), CUEFile.SUPPORTED_FILETYPES)) {
                        handleOnCuesheetItemClick(file);
                    } else {
                        handleOnSongItemClick(file);
                    }
                }
            }
        }
    };

    // Delete File confirmed listener
    private ViewUtil.OnDeleteFileConfirmedListener m_DeleteFileConfirmedListener = new ViewUtil.OnDeleteFileConfirmedListener() {
        @Override
        public void onDeleteFileConfirmed(final File FileToDelete) {
            // The deletion runs inside a ProgressBarTask that shows the deleting message. Any
            // change to the list or a toast is posted back with runOnUiThread.
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    // If the file is already gone, nothing is done: no list update and no toast.
                    if (FileToDelete.exists()) {
                        if (MusicServiceActionHelper.recursiveDelete(m_MusicServiceConnection.get(), FileToDelete)) {
                            // Clean up the media database for any tracks that no longer exist
                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(BrowserActivity.this);
                            // Defaults to true. removeDeadLinks removes media-database entries for
                            // tracks whose files no longer exist, such as the ones just deleted.
                            if (prefs.getBoolean("browser_clean_after_delete", true)) {
                                GMMLIngest ingest = new GMMLIngest(getApplicationContext());
                                ingest.removeDeadLinks();
                                ingest.close();
                            }

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Reads the top adapter at the time the post runs. If the user
                                    // navigated away during the delete, the file is removed from
                                    // whichever list is then on top.
                                    BrowserListAdapter adapter = peekAdapter();

                                    if (adapter != null) {
                                        adapter.remove(FileToDelete);
                                    }
                                }
                            });
                        } else {
                            // Builds the failure text, for example "<failed_to_delete text>
                            // song.ogg". It is logged and shown as a short toast.
                            final String result = new StringBuilder(getString(R.string.failed_to_delete)).append(" ")
                                    .append(FileToDelete.getName()).toString();
                            GMLog.e(TAG, result);

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast toast = Toast.makeText(BrowserActivity.this, result, Toast.LENGTH_SHORT);
                                    toast.show();
                                }
                            });
                        }
                    }
                }
            };

            ProgressBarTask progress_bar = new ProgressBarTask(BrowserActivity.this, task);
            progress_bar.setMessage(getString(R.string.deleting));
            progress_bar.start();
        }
    };

    // Preferences changed listener
    private SharedPreferences.OnSharedPreferenceChangeListener m_PreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Listen for changes in sort preference
            if (key.equals(PREF_LIST_SORT)) {
                GMLog.d(TAG, "Sort preference changed");
                // Resort the current adapter when changed
                activateAdapter(peekAdapter());
            } else if (key.equals(PREF_SCAN_TAGS)) {
                // The default of true matches the default used in onCreate.
                m_ReadTags = sharedPreferences.getBoolean(PREF_SCAN_TAGS, true);
                // reset destroys and rebuilds every level, because each existing adapter was built
                // with the old tag flag.
                reset();
            } else if (key.equals("scanner_cue_support")) {
                // Only the top adapter is re-sorted and rebound; adapters lower on the stack are
                // left as they are.
                activateAdapter(peekAdapter());
            } else if (key.equals(PREF_SHOW_CURRENT_LOCATION)) {
                updateCurrentLocation();
            } else if (key.equals(PREF_SHOW_FOLDER_STATS)) {
                // Refresh the view so the change in the setting is noticed
                refresh();
            }
        }
    };

    // OnTrackChangedListener
    private boolean m_RegisteredListeners = false;
    /**
     * The service calls this on each track change. setPlayingFile then moves the play icon in the
     * visible list.
     */
    private MusicService.OnTrackChangedListener m_OnTrackChangedListener = new MusicService.OnTrackChangedListener() {
        @Override
        public void onTrackChanged(int TrackIndex, ITrack TheTrack) {
            setPlayingFile(TheTrack);
        }
    };

    /**
     * Set by onPreClearFocus and read by onPostClearFocus. It is null when the list was already at
     * its very top, where there is nothing to put back.
     */
    private ListViewState m_HackSavedViewState;

    // Menu options
    private int m_SortSelection = SORT_NONE;

    /**
     * Kept between a context-menu choice and the result of the activity it starts.
     * onActivityResult drops it once it reports completion, and it is rebuilt from the saved
     * bundle after recreation.
     */
    private AddToPlaylistHelper m_AddToPlaylistHelper;

    // ////////////////////////////////////////////////////////////////////////////////////////////////
    // onCreate
    @Override
    public void onCreate(Bundle SavedInstanceState) {
        GMLog.v(TAG, "onCreate()");
        super.onCreate(SavedInstanceState);

        SkinManager.getInstance().registerContext(this);

        // Inflate our UI from its XML layout description.
        m_RootView = SkinUtils.inflateLayout(R.layout.browser_layout, null, false);
        // The layout is inflated through SkinUtils, so view lookups below also go through
        // SkinUtils rather than plain findViewById.
        setContentView(m_RootView);
        BackgroundManager.getInstance().setBackground(m_RootView);

        // Preferences
        m_Preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Data
        m_MusicSource = DataManager.getInstance().getMusicSource();

        // Create a stack for the folder data
        m_AdapterStack = new Stack<BrowserListAdapter>();
        // The stacks must exist before initializeAdapter pushes the root and before
        // onRestoreInstanceState adds saved levels.
        m_ViewStates = new Stack<ListViewState>();

        // Setup the list view
        ListView lv = getListView();
        lv.setFastScrollEnabled(true);
        // A single listener serves every adapter, because adapters are swapped in and out with
        // setAdapter.
        lv.setOnItemClickListener(m_ListOnItemClickListener);

        // Register context menu
        registerForContextMenu(lv);

        // Must be set before initializeAdapter, whose pushAdapter call runs updateCurrentLocation.
        m_CurrentLocationTextView = (TextView) SkinUtils.findViewById(m_RootView, R.id.browser_current_location_text);

        // Register for shared preference changes
        GMLog.d(TAG, "registering shared preference change listener");
        // Unregistered in onDestroy. Until then, sort, tag, cue, location and stats changes are
        // applied at once.
        m_Preferences.registerOnSharedPreferenceChangeListener(m_PreferenceChangeListener);

        // Get tag setting
        m_ReadTags = m_Preferences.getBoolean(PREF_SCAN_TAGS, true);

        // Read whether to jump to the playing folder
        m_JumpToPlayingFolder = m_Preferences.getBoolean(PREF_START_IN_PLAYING_FOLDER, true)
                && (SavedInstanceState == null);
        // m_JumpToPlayingFolder is computed before this call because onServiceConnected, which may
        // arrive later, reads it. The adapter built here is the root level, pushed without a view
        // state.
        initializeAdapter();

        // If the intent is to view a folder, handle it as a new intent
        String action = getIntent().getAction();

        // A launch intent carrying the VIEW_FOLDER action is sent through onNewIntent, so the
        // first start and later intents open the folder the same way.
        if (action != null && action.equals("prirelor.gmmp.action.VIEW_FOLDER")) {
            onNewIntent(getIntent());
        }
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////////
    // onStart
    @Override
    protected void onStart() {
        super.onStart();
        GMLog.v(TAG, "onStart()");

        // Connect to music service
        m_MusicServiceConnection.bindTo();
        // Usually does nothing here, because the service is not connected yet right after bindTo.
        // It registers only when a connection is already available.
        registerMusicServiceListeners();
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////////
    // onStop
    @Override
    protected void onStop() {
        super.onStop();
        // The listener is removed before unbinding, while the service can still be reached through
        // the connection.
        GMLog.v(TAG, "onStop()");

        // Unregister track changed listeners
        unregisterMusicServiceListeners();
        // Disconnect from music service
        m_MusicServiceConnection.unbindFrom();
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////////
    // onResume
    @Override
    protected void onResume() {
        super.onResume();
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////////
    // onDestroy
    @Override
    protected void onDestroy() {
        super.onDestroy();
        GMLog.v(TAG, "onDestroy()");

        // Unregister for shared preference changes
        GMLog.v(TAG, "unregistering shared preference change listener");
        // Uses the same default preferences instance that was registered in onCreate.
        PreferenceManager.getDefaultSharedPreferences(this)
                .unregisterOnSharedPreferenceChangeListener(m_PreferenceChangeListener);

        // Release Objects
        m_ListOnItemClickListener = null;
        m_PreferenceChangeListener = null;
        m_DeleteFileConfirmedListener = null;
        m_Preferences = null;
        m_MusicSource = null;
        m_RootView = null;
        m_CurrentLocationTextView = null;

        // Each adapter gets destroy, the same cleanup that popAdapter and reset give to removed
        // levels.
        for (BrowserListAdapter aptr : m_AdapterStack) {
            aptr.destroy();
        }
        m_AdapterStack.clear();
        m_ViewStates.clear();

        m_MusicServiceConnection.destroy();

        // Cleared after destroy. onServiceConnected checks this field for null before using it.
        m_MusicServiceConnection = null;
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////////
    // onRestoreInstanceState
    @Override
    protected void onRestoreInstanceState(Bundle SavedInstanceState) {
        // Runs after onCreate, so the root adapter from initializeAdapter is already on the stack;
        // the saved folders are pushed on top of it.
        super.onRestoreInstanceState(SavedInstanceState);
        GMLog.d(TAG, "Restoring instance state");

        // Saved list view positions
        int[] indices = SavedInstanceState.getIntArray(STATE_SAVE_INDEX);
        int[] tops = SavedInstanceState.getIntArray(STATE_SAVE_TOP);

        // Add stored view states to the stack if the instance state exists
        if (indices != null && tops != null) {
            // Takes the shorter length, so mismatched arrays cannot cause an out-of-range read.
            int length = Math.min(indices.length, tops.length);
            ArrayList<ListViewState> states = new ArrayList<ListViewState>();
            for (int i = 0; i < length; ++i) {
                states.add(new ListViewState(indices[i], tops[i]));
            }

            // The last element is the state of the list that was visible when saving.
            // restoreViewState takes it off again below.
            m_ViewStates.addAll(states);
        }

        // Saved folder paths
        String[] file_strings = SavedInstanceState.getStringArray(STATE_SAVE_FILES);

        // Add stored files to the stack if the instance state exists
        if (file_strings != null) {
            for (String file_string : file_strings) {
                try {
                    File dir_file = new File(file_string);
                    // Saved folders that no longer exist are skipped. The view-state stack can
                    // then be longer than the adapter stack needs; popViewState discards such
                    // extra entries.
                    if (dir_file.isDirectory()) {
                        m_AdapterStack.push(new BrowserListAdapter(this, dir_file, true, m_ReadTags));
                    }
                } catch (Exception ex) {
                    GMLog.e(TAG, ex);
                }
            }
        }

        // We have to explicitly activate the current adapter here so it is
        // set up for the previous view state
        activateAdapter(peekAdapter());

        // Pops the state recorded by onSaveInstanceState for the visible list, leaving one
        // navigation state per level below it.
        restoreViewState();

        Bundle atp_bundle = SavedInstanceState.getBundle("atp_bundle");
        if (atp_bundle != null) {
            String atp_filename = atp_bundle.getString("atp_filename");

            // A helper is rebuilt only when a filename was saved. The three flags default to false
            // if their keys are missing.
            if (atp_filename != null) {
                boolean atp_is_directory = atp_bundle.getBoolean("atp_directory");
                boolean atp_is_cuesheet = atp_bundle.getBoolean("atp_cuesheet");
                boolean atp_is_playlist = atp_bundle.getBoolean("atp_playlist");

                m_AddToPlaylistHelper = new AddToPlaylistHelper(this, new File(atp_filename), atp_is_directory,
                        atp_is_playlist, atp_is_cuesheet, false);
            }
        }
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////////
    // onSaveInstanceState
    @Override
    protected void onSaveInstanceState(Bundle SavedInstanceState) {
        super.onSaveInstanceState(SavedInstanceState);
        GMLog.d(TAG, "Saving instance state");

        // Save the view state
        pushViewState();

        // List view positions
        ListViewState[] states = m_ViewStates.toArray(new ListViewState[0]);
        m_ViewStates.pop();
        // The pushViewState call above records the visible list's position so the top adapter can
        // get it back after restore. The two arrays are parallel, with index i of each coming from
        // the same state. The extra state is taken off the stack again at once, so a running
        // activity keeps only its navigation states.
        int[] index_array = new int[states.length];
        int[] top_array = new int[states.length];

        // Example: with three adapters on the stack and two navigation states, pushViewState makes
        // three states, so both arrays get three elements, the last one being the visible list.
        for (int i = 0; i < states.length; ++i) {
            index_array[i] = states[i].getIndex();
            top_array[i] = states[i].getTop();
        }

        // Add to the SavedInstanceState
        SavedInstanceState.putIntArray(STATE_SAVE_INDEX, index_array);
        SavedInstanceState.putIntArray(STATE_SAVE_TOP, top_array);

        // Add the adapter stack to the SavedInstanceState
        BrowserListAdapter[] adapters = m_AdapterStack.toArray(new BrowserListAdapter[0]);

        // Create the list of files that I will use to save the instance
        // state by recovering each folder that is currently up in the stack
        if (adapters != null) {
            ArrayList<File> file_list = new ArrayList<File>();

            for (int j = 0; j < adapters.length; ++j) {
                // Adapters that report no parent file, as the root built from a file list or array
                // may, are left out. On restore the root comes from initializeAdapter instead.
                File parent = adapters[j].getParentFile();
                if (parent != null) {
                    file_list.add(parent);
                }
            }

            // Add to the SavedInstanceState
            if (file_list.size() > 0) {
                String[] file_strings = new String[file_list.size()];
                for (int k = 0; k < file_list.size(); ++k) {
                    file_strings[k] = file_list.get(k).toString();
                }

                SavedInstanceState.putStringArray(STATE_SAVE_FILES, file_strings);
            }
        }

        if (m_AddToPlaylistHelper != null) {
            // Lets the helper save its pending target, which onRestoreInstanceState reads back
            // from the atp_bundle entry.
            m_AddToPlaylistHelper.onSaveInstanceState(SavedInstanceState);
        }
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////////
    // onCreateContextMenu
    @Override
    public void onCreateContextMenu(ContextMenu Menu, View V, ContextMenu.ContextMenuInfo MenuInfo) {
        super.onCreateContextMenu(Menu, V, MenuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) MenuInfo;

        ListView lv = getListView();
        if (lv != null) {
            BrowserListAdapter adapter = (BrowserListAdapter) lv.getAdapter();
            if (adapter != null) {
                // info.position is an index into this adapter, so it counts the back row when one
                // is present.
                File file = adapter.getItem(info.position);
                boolean is_file = file.isFile();
                boolean is_folder = file.isDirectory();
                boolean is_supported_audio_file = false;

                // Items that are neither a file nor a folder get no menu.
                if (is_file || is_folder) {
                    getMenuInflater().inflate(R.menu.contextmenu_browser, Menu);
                    MenuItem menu_item = Menu.findItem(R.id.contextmenu_scan_folder);
                    // Only folders can be fully scanned, so the scan entry is hidden for files.
                    menu_item.setVisible(is_folder);

                    if (is_file) {
                        final String[] supported_filetypes = MusicService.SUPPORTED_FILE_TYPES;
                        is_supported_audio_file = StringUtil.hasExtension(file.getName(), supported_filetypes);
                    }

                    menu_item = Menu.findItem(R.id.contextmenu_tag_editor);
                    // The tag editor is offered for folders and for files with a supported audio
                    // extension. Ratings are offered only for such audio files.
                    menu_item.setVisible(is_supported_audio_file || is_folder);

                    menu_item = Menu.findItem(R.id.contextmenu_rating);
                    menu_item.setVisible(is_supported_audio_file);
                }
            }
        }
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////////
    // onContextItemSelected
    @Override
    public boolean onContextItemSelected(MenuItem Item) {
        GMLog.v(TAG, "onContextItemSelected()");

        // Every action here needs the service. When it is not connected, the selection falls
        // through to super.
        MusicService music_service = m_MusicServiceConnection.get();
        if (music_service != null) {
            // Get selected file
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) Item.getMenuInfo();
            ListView lv = getListView();
            if (lv != null) {
                BrowserListAdapter adapter = (BrowserListAdapter) lv.getAdapter();

                if (adapter != null) {
                    File file = adapter.getItem(info.position);
                    boolean is_directory = file.isDirectory();
                    // Both flags are computed once from the name and passed to every action that
                    // branches on file type.
                    boolean is_playlist = StringUtil.hasExtension(file.getName(), Playlist.SUPPORTED_FILETYPES);
                    boolean is_cuesheet = StringUtil.hasExtension(file.getName(), CUEFile.SUPPORTED_FILETYPES);

                    int item_id = Item.getItemId();

                    switch (item_id) {
                    // Play and shuffle share onContextPlay and differ only in the last argument.
                    case R.id.contextmenu_play:
                        onContextPlay(music_service, file, is_directory, is_playlist, is_cuesheet, false);
                        return true;

                    case R.id.contextmenu_enqueue_first:
                        onContextEnqueueFirst(music_service, file, is_directory, is_playlist, is_cuesheet);
                        return true;

                    case R.id.contextmenu_enqueue_last:
                        onContextEnqueueLast(music_service, file, is_directory, is_playlist, is_cuesheet);
                        return true;

                    case R.id.contextmenu_shuffle:
                        onContextPlay(music_service, file, is_directory, is_playlist, is_cuesheet, true);
                        return true;

                    case R.id.contextmenu_rating:
                        onContextRating(file, is_directory, is_playlist, is_cuesheet);
                        return true;

                    case R.id.contextmenu_tag_editor:
                        onContextTagEditor(file, is_directory);
                        return true;

                    case R.id.contextmenu_add_to_playlist:
                        onContextAddToPlaylist(file, is_directory, is_playlist, is_cuesheet);
                        return true;

                    case R.id.contextmenu_delete:
                        onContextDelete(file);
                        return true;

                    case R.id.contextmenu_scan_folder:
                        // Starts a full FileScanService scan of the folder, unlike the quick scan
                        // used when opening a folder.
                        fullScanFolder(file);
                        return true;

                    default:
                        break;
                    }
                }
            } else {
                GMLog.w(TAG, "MusicService not found");
            }
        }

        return super.onContextItemSelected(Item);
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////////
    // onKeyDown
    @Override
    public boolean onKeyDown(int KeyCode, KeyEvent Event) {
        // Back goes up one level only when below the root. Every other key, including back at the
        // root, returns false.
        boolean handled = true;

        // Go up a folder if I am not at the start location
        if (KeyCode == KeyEvent.KEYCODE_BACK && m_AdapterStack.size() > 1) {
            popAdapter();
        } else {
            handled = false;
        }

        return handled;
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////////
    // onCreateOptionsMenu
    @Override
    public boolean onCreateOptionsMenu(Menu TheMenu) {
        GMLog.v(TAG, "onCreateOptionsMenu()");
        // The entries are created with the ids that onGMOptionsItemSelected compares against.
        TheMenu.addSubMenu(Menu.NONE, R.id.menu_lib_sort, Menu.NONE, R.string.sort);
        TheMenu.addSubMenu(Menu.NONE, R.id.menu_lib_jump_to_playing, Menu.NONE, R.string.jump_to_playing);
        TheMenu.addSubMenu(Menu.NONE, R.id.menu_lib_refresh, Menu.NONE, R.string.refresh);
        return true;
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////////
    // onGMOptionsItemSelected
    @Override
    public boolean onGMOptionsItemSelected(MenuItem Item) {
        GMLog.v(TAG, "onOptionsItemSelected()");

        boolean handled = false;
        int id = Item.getItemId();

        if (id == R.id.menu_lib_sort) {
            // Opens a dialog for PREF_LIST_SORT with name ascending as its default. A change to
            // that preference reaches m_PreferenceChangeListener, which re-sorts the top adapter.
            ListPreferenceDialog pref = new ListPreferenceDialog(this, PREF_LIST_SORT, LIST_SORT_NAME_ASC,
                    R.string.pref_browser_sort_title, R.array.pref_browser_sort_entries,
                    R.array.pref_browser_sort_values);

            pref.show();
            handled = true;
        } else if (id == R.id.menu_lib_jump_to_playing) {
            jumpToPlayingFolder();
            handled = true;
        } else if (id == R.id.menu_lib_refresh) {
            refresh();
            handled = true;
        }

        return handled;
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////////
    // onNewIntent
    @Override
    protected void onNewIntent(Intent TheIntent) {
        super.onNewIntent(TheIntent);
        String action = TheIntent.getAction();

        if (action != null) {
            // A reset request does nothing when only the root level is on the stack.
            if (action.equals("prirelor.gmmp.action.reset")) {
                if (m_AdapterStack.size() > 1) {
                    reset();
                }
            } else if (action.equals("prirelor.gmmp.action.VIEW_FOLDER")) {
                // Disable jump to playing folder
                m_JumpToPlayingFolder = false;
                // The track_uri extra is treated as a file path. jumpToFile ignores it when it is
                // null or empty.
                jumpToFile(TheIntent.getStringExtra("track_uri"));
            }
        }
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////////
    // onPreClearFocus
    @Override
    public void onPreClearFocus() {
        // Save the pos and index of the first view displayed in case we have to
        // restore it due to the view disappearing.
        m_HackSavedViewState = new ListViewState(getListView());

        // A list at item 0 with offset 0 is treated as needing no restore, so onPostClearFocus
        // leaves it alone.
        if (m_HackSavedViewState.getIndex() == 0 && m_HackSavedViewState.getTop() == 0) {
            m_HackSavedViewState = null;
        }
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////////
    // onPostClearFocus
    @Override
    public void onPostClearFocus() {
        // If we weren't at the top, restore the saved position
        if (m_HackSavedViewState != null) {
            // Scrolls the list back to the index and offset saved before focus was cleared.
            m_HackSavedViewState.restore(getListView());
        }
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////////
    // onActivityResult
    @Override
    protected void onActivityResult(int RequestCode, int ResultCode, Intent TheIntent) {
        super.onActivityResult(RequestCode, ResultCode, TheIntent);

        if (m_AddToPlaylistHelper != null) {
            // The helper is kept when it does not handle the result, so a later result can still
            // reach it.
            if (m_AddToPlaylistHelper.onActivityResult(this, RequestCode, ResultCode, TheIntent)) {
                m_AddToPlaylistHelper = null;
            }
        }
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////////
    // InitializeAdapter
    private void initializeAdapter() {
        // Get scan folders pref and split the pipe delimited string into string
        // array with each
        // string containing one folder
        String scan_string = m_Preferences.getString("file_scan_folders_string",
                FileScanService.PREF_SCAN_FOLDERS_DEFAULT);
        // An empty preference is treated like a missing one.
        if (scan_string.equals("")) {
            scan_string = FileScanService.PREF_SCAN_FOLDERS_DEFAULT;
        }
        // The pattern "[|]" matches a literal pipe; a bare "|" would be regex alternation and
        // would split between every character. For example, "/sd/Music|/sd/Podcasts" gives two
        // paths.
        String[] starting_folders = scan_string.split("[|]");

        ArrayList<File> file_list = new ArrayList<File>();

        // Add new files as files instead of strings
        for (int i = 0; i < starting_folders.length; ++i) {
            File new_file = new File(starting_folders[i]);

            // Paths that exist neither as a folder nor as a file are dropped without notice.
            if (new_file.isDirectory() || new_file.isFile()) {
                file_list.add(new_file);
            }
        }

        // Quick scan the starting folders
        for (File scan_file : file_list) {
            if (scan_file.isDirectory()) {
                quickScanFolder(scan_file);
            }
        }

        // If there is one starting folder then use it otherwise create a
        // folder list
        m_RootFile = null;
        // With more than one start path, the root lists the paths themselves and m_RootFile stays
        // null. With exactly one, the root lists that folder's supported contents and m_RootFile
        // is that folder. With none, nothing is pushed and peekAdapter returns null. The root is
        // pushed without a view state, so N adapters keep N-1 states.
        if (file_list.size() > 1) {
            pushAdapter(new BrowserListAdapter(this, file_list.toArray(new File[0]), m_ReadTags), false);
        } else if (file_list.size() == 1) {
            m_RootFile = file_list.get(0);
            pushAdapter(
                    new BrowserListAdapter(this, file_list.get(0).listFiles(new SupportedFileFilter()), m_ReadTags),
                    false);
        }
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////////
    // fullScanFolder
    private void fullScanFolder(File Folder) {
        // Scan the folder
        Intent scan_intent = new Intent(getApplicationContext(), FileScanService.class);
        scan_intent.setAction("prirelor.gmmp.filescanservice.scan");
        // A full scan gets the folder as a one-element array, allows updates to entries already
        // known, and is told not to use the nomedia file.
        scan_intent.putExtra("folders", new String[] { Folder.getAbsolutePath() });
        scan_intent.putExtra("allow_update", true);
        scan_intent.putExtra("use_nomedia_file", false);
        startService(scan_intent);
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////////
    // quickScanFolder
    private void quickScanFolder(File Folder) {
        // Scan the folder
        Intent scan_intent = new Intent(getApplicationContext(), FileScanService.class);
        // The quick scan passes a single path string under its own key, not the folder array used
        // by a full scan.
        scan_intent.setAction("prirelor.gmmp.filescanservice.quick_scan");
        scan_intent.putExtra("quick_scan_folder", Folder.getAbsolutePath());
        startService(scan_intent);
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////////
    // onContextPlay
    private void onContextPlay(MusicService TheMusicService, File TheFile, boolean IsDirectory, boolean IsPlaylist,
            boolean IsCuesheet, boolean Shuffle) {
        // Shuffle the playlist if requested
        if (Shuffle) {
            // Shuffle is switched on for the play call, then switched off below after one
            // randomize. The queue ends up shuffled once without leaving shuffle mode on.
            TheMusicService.setShuffleModeTemp(1);
        }

        if (IsPlaylist) {
            TheMusicService.playPlaylistFile(TheFile);
        } else if (IsCuesheet) {
            TheMusicService.playCueFile(TheFile);
        } else if (m_Preferences.getBoolean(PREF_SONG_ONPLAY_FULLALBUM, true) && !IsDirectory) {
            playSongWithAlbum(TheMusicService, TheFile);
        } else {
            // Scan the folder
            if (IsDirectory) {
                // The folder is quick-scanned so the service's play call can find its tracks
                // indexed.
                quickScanFolder(TheFile);
            }

            TheMusicService.play(TheFile);
        }

        // Turn shuffle off and randomize the playlist once
        if (Shuffle) {
            MusicServiceActionHelper.setShuffleMode(this, 0);
            TheMusicService.randomizePlaylist();
        }

        // If auto jump to NowPlayingActivity is set
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("lib_return_to_now_playing",
                false)) {
            // Only the play path can switch to the now-playing screen. The enqueue actions stay in
            // the browser.
            ViewUtil.navigateToActivity(this, NowPlayingActivity.class);
        }
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////////
    // onContextEnqueueFirst
    private void onContextEnqueueFirst(MusicService TheMusicService, File TheFile, boolean IsDirectory,
            boolean IsPlaylist, boolean IsCuesheet) {
        // Mirrors onContextPlay, but never uses the full-album setting or switches screens.
        if (IsPlaylist) {
            TheMusicService.playPlaylistFileNext(TheFile);
        } else if (IsCuesheet) {
            TheMusicService.playCueFileNext(TheFile);
        } else {
            // Scan the folder
            if (IsDirectory) {
                quickScanFolder(TheFile);
            }

            TheMusicService.playNext(TheFile);
        }
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////////
    // onContextEnqueueLast
    private void onContextEnqueueLast(MusicService TheMusicService, File TheFile, boolean IsDirectory,
            boolean IsPlaylist, boolean IsCuesheet) {
        if (IsPlaylist) {
            TheMusicService.enqueuePlaylistFile(TheFile);
        } else if (IsCuesheet) {
            TheMusicService.enqueueCueFile(TheFile);
        } else {
            // Scan the folder
            if (IsDirectory) {
                quickScanFolder(TheFile);
            }

            TheMusicService.enqueue(TheFile);
        }
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////////
    // onContextTagEditor
    public void onContextTagEditor(File SelectedFile, boolean IsFolder) {
        GMLog.d(TAG, "onContextTagEditor()");

        MusicService music_service = m_MusicServiceConnection.get();
        if (music_service != null) {
            Intent editor_intent = new Intent(getApplicationContext(), TagEditorActivity.class);

            // Folders and single files get different editor_type values. The editor receives the
            // absolute path either way.
            if (IsFolder) {
                editor_intent.putExtra("editor_type", 5);
            } else {
                editor_intent.putExtra("editor_type", 4);
            }

            editor_intent.putExtra("filename", SelectedFile.getAbsolutePath());

            startActivity(editor_intent);
        }
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////////
    // onContextRating
    private void onContextRating(File SelectedFile, boolean IsDirectory, boolean IsPlaylist, boolean IsCuesheet) {
        MusicService music_service = m_MusicServiceConnection.get();

        // Ratings apply only to single tracks, so folders, playlists and cue sheets are ignored
        // even if the menu entry were chosen.
        if (music_service != null && !IsDirectory && !IsPlaylist && !IsCuesheet) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            // Inflate the layout and initialize it
            View rating_dialog_layout = SkinUtils.inflateLayout(R.layout.rating_dialog_layout, null, false);
            final RatingBar rating_bar = (RatingBar) SkinUtils.findViewById(rating_dialog_layout, R.id.rating_bar);

            // The song is looked up by its path string, and its stored rating prefills the bar.
            final long id = m_MusicSource.getSongId(SelectedFile.toString());
            float rating = m_MusicSource.getSongRating(id);
            rating_bar.setRating(rating);

            builder.setView(rating_dialog_layout);
            builder.setTitle(getString(R.string.rating));

            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface Dialog, int Item) {
                    // The value is read when OK is pressed. The write runs on a new thread through
                    // a short-lived GMMLIngest, which is closed after the single update.
                    final float rating = rating_bar.getRating();

                    // Run as ingest task
                    Runnable task = new Runnable() {
                        public void run() {
                            GMMLIngest ingest = new GMMLIngest(BrowserActivity.this);
                            ingest.setTrackRating(id, rating);
                            ingest.close();
                        }
                    };

                    Thread thread = new Thread(task);
                    thread.start();
                }
            });

            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface Dialog, int Item) {
                }
            });

            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    protected void onContextAddToPlaylist(File SelectedFile, boolean IsDirectory, boolean IsPlaylist,
            boolean IsCueSheet) {
        // Kept in a field so onActivityResult and onSaveInstanceState can reach the helper after
        // its flow starts.
        m_AddToPlaylistHelper = new AddToPlaylistHelper(this, SelectedFile, IsDirectory, IsPlaylist, IsCueSheet, true);
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////////
    // onContextDelete
    public void onContextDelete(File SelectedFile) {
        // The actual delete runs only when the confirm view calls m_DeleteFileConfirmedListener.
        ViewUtil.showFileDeleteConfirmView(this, SelectedFile, m_DeleteFileConfirmedListener);
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////////
    // handleOnSongItemClick
    private void handleOnSongItemClick(File SongFile) {
        GMLog.d(TAG, "handleOnSongItemClick()");

        MusicService music_service = m_MusicServiceConnection.get();
        if (music_service != null) {
            // The music source maps the file to a URI. A null result means no playback and only a
            // log entry.
            final Uri song_uri = m_MusicSource.getSongUri(SongFile);
            if (song_uri == null) {
                if (SongFile == null) {
                    GMLog.e(TAG, "File = null");
                } else {
                    GMLog.e(TAG, "Cannot find valid song uri for file " + SongFile.getAbsolutePath());
                }
            } else {
                // If playing, use playing options
                String play_option = SONG_ONSELECT_PLAY;
                if (music_service.isPlaying()) {
                    play_option = m_Preferences.getString(PREF_SONG_ONSELECT_PLAYING, SONG_ONSELECT_PLAY);
                } else {
                    play_option = m_Preferences.getString(PREF_SONG_ONSELECT, SONG_ONSELECT_PLAY);
                }

                Track new_track = new Track(-1, song_uri);

                if (play_option.equals(SONG_ONSELECT_PLAY)) {
                    // The full-album option needs the tapped File itself to find its position
                    // among the folder's items. The other branches queue only the single track.
                    if (m_Preferences.getBoolean(PREF_SONG_ONPLAY_FULLALBUM, true)) {
                        playSongWithAlbum(music_service, SongFile);
                    } else {
                        music_service.play(new_track);
                    }

                    // The toast shows just the file name, and only when starting playback.
                    Toast.makeText(getApplicationContext(), SongFile.getName(), Toast.LENGTH_SHORT).show();

                    if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
                            "lib_return_to_now_playing", false)) {
                        ViewUtil.navigateToActivity(this, NowPlayingActivity.class);
                    }
                } else if (play_option.equals(SONG_ONSELECT_PLAY_NEXT)) {
                    music_service.playNext(new_track);
                } else if (play_option.equals(SONG_ONSELECT_ENQUEUE)) {
                    music_service.enqueue(new_track);
                } else {
                    GMLog.e(TAG, "Invalid preference for SONG_ONSELECT, doing nothing");
                }
            }
        } else {
            GMLog.w(TAG, "MusicService not found");
        }
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////////
    // handleOnPlaylistItemClick
    private void handleOnPlaylistItemClick(File SongFile) {
        GMLog.d(TAG, "handleOnPlaylistItemClick()");

        MusicService music_service = m_MusicServiceConnection.get();
        if (music_service != null) {
            // If playing, use playing options
            String play_option = SONG_ONSELECT_PLAY;
            // The same option selection as for songs; the three choices map to the service's
            // playlist-file calls.
            if (music_service.isPlaying()) {
                play_option = m_Preferences.getString(PREF_SONG_ONSELECT_PLAYING, SONG_ONSELECT_PLAY);
            } else {
                play_option = m_Preferences.getString(PREF_SONG_ONSELECT, SONG_ONSELECT_PLAY);
            }

            if (play_option.equals(SONG_ONSELECT_PLAY)) {
                music_service.playPlaylistFile(SongFile);
            } else if (play_option.equals(SONG_ONSELECT_PLAY_NEXT)) {
                music_service.playPlaylistFileNext(SongFile);
            } else if (play_option.equals(SONG_ONSELECT_ENQUEUE)) {
                music_service.enqueuePlaylistFile(SongFile);
            } else {
                GMLog.e(TAG, "Invalid preference for SONG_ONSELECT, doing nothing");
            }
        } else {
            GMLog.w(TAG, "MusicService not found");
        }
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////////
    // handleOnCuesheetItemClick
    private void handleOnCuesheetItemClick(File CueFile) {
        GMLog.d(TAG, "handleOnCuesheetItemClick()");

        MusicService music_service = m_MusicServiceConnection.get();
        if (music_service != null) {
            // If playing, use playing options
            String play_option = SONG_ONSELECT_PLAY;
            if (music_service.isPlaying()) {
                play_option = m_Preferences.getString(PREF_SONG_ONSELECT_PLAYING, SONG_ONSELECT_PLAY);
            } else {
                play_option = m_Preferences.getString(PREF_SONG_ONSELECT, SONG_ONSELECT_PLAY);
            }

            // The three options map to the service's cue-file calls, matching the song and
            // playlist handlers.
            if (play_option.equals(SONG_ONSELECT_PLAY)) {
                music_service.playCueFile(CueFile);
            } else if (play_option.equals(SONG_ONSELECT_PLAY_NEXT)) {
                music_service.playCueFileNext(CueFile);
            } else if (play_option.equals(SONG_ONSELECT_ENQUEUE)) {
                music_service.enqueueCueFile(CueFile);
            } else {
                GMLog.e(TAG, "Invalid preference for SONG_ONSELECT, doing nothing");
            }
        } else {
            GMLog.w(TAG, "MusicService not found");
        }
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////////
    // playSongWithAlbum
    private void playSongWithAlbum(MusicService TheMusicService, File SelectedFile) {
        // Example: the items are back row, folder X, song A, a file without a supported audio
        // extension, song B. Tapping B skips the back row, adds A as track 0, and B is matched
        // while num_added is 1, so play starts the two-track list at position 1.
        ArrayList<ITrack> tracks = new ArrayList<ITrack>();
        int position = 0;
        int num_added = 0;

        BrowserListAdapter active_adapter = peekAdapter();
        if (active_adapter != null) {
            // Create a list of tracks in the adapter and pick the one selected
            // as the
            // start
            int count = active_adapter.getCount();

            int i = 0;
            // The back row is skipped so it is never compared or queued.
            if (active_adapter.hasBackItem()) {
                i = 1;
            }
            for (; i < count; ++i) {
                File cur_file = active_adapter.getItem(i);

                // Compares references, so the match happens only when SelectedFile is the same
                // object this adapter returns. If there is no match, position stays 0 and play
                // starts at the first track.
                if (cur_file == SelectedFile) {
                    position = num_added;
                }

                if (cur_file.isFile()) {
                    if (StringUtil.hasExtension(cur_file.getName(), MusicService.SUPPORTED_FILE_TYPES)) {
                        tracks.add(new Track(-1, Uri.parse(cur_file.getAbsolutePath())));
                        num_added++;
                    }
                }
            }

            TheMusicService.play(tracks, position);
        } else {
            // With no adapter on the stack, only the selected file is played.
            TheMusicService.play(SelectedFile);
        }
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////////
    // pushAdapter
    private void pushAdapter(BrowserListAdapter Adapter) {
        pushAdapter(Adapter, true);
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////////
    // pushAdapter
    private void pushAdapter(BrowserListAdapter Adapter, boolean SaveViewState) {
        // Callers that already pushed a matching state, such as jumpToFile, or that push the root,
        // pass false so exactly one state is added per level.
        if (SaveViewState) {
            pushViewState();
        }

        m_AdapterStack.push(Adapter);
        activateAdapter(Adapter);

        updateCurrentLocation();
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////////
    // popAdapter
    private boolean popAdapter() {
        boolean handled = false;

        // Pop the top adapter
        if (!m_AdapterStack.empty()) {
            // destroy is called on the removed adapter before it is dropped.
            BrowserListAdapter adptr = m_AdapterStack.pop();
            adptr.destroy();
        }

        // Called after the pop, so the text reflects the folder being returned to.
        updateCurrentLocation();

        // Returns false when the stack becomes empty. The list then keeps showing the destroyed
        // adapter.
        if (m_AdapterStack.size() > 0) {
            activateAdapter(m_AdapterStack.peek());
            handled = true;
            popViewState();
        }

        return handled;
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////////
    // peekAdapter
    private BrowserListAdapter peekAdapter() {
        BrowserListAdapter peeked = null;

        if (m_AdapterStack.size() > 0) {
            peeked = m_AdapterStack.peek();
        }

        return peeked;
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////////
    // activateAdapter
    private void activateAdapter(BrowserListAdapter Adapter) {
        // Sorting reorders rows, so the playing file is cleared first and set again afterwards,
        // letting the adapter find the playing row in the new order before the list is bound.
        if (Adapter != null) {
            // Clear the playing file while sorting
            Adapter.setPlayingFile(null);

            sortAdapter(Adapter);

            // Make sure we refresh the playing icon after sorting so we know
            // what position it's at
            // now
            Adapter.setPlayingFile(m_PlayingFile);

            getListView().setAdapter(Adapter);
        }
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////////
    // sortAdapter
    private void sortAdapter(BrowserListAdapter Adapter) {
        String sort_pref = "";

        // If there is an override sort option then use that
        if (m_SortSelection == SORT_NONE) {
            // Read from the default preferences each time, so a change made through the sort
            // dialog is used at once.
            sort_pref = PreferenceManager.getDefaultSharedPreferences(this).getString(PREF_LIST_SORT, LIST_SORT_NAME_ASC);
        } else {
            sort_pref = Integer.toString(m_SortSelection);
        }

        Comparator<File> comp;

        if (sort_pref.equals(LIST_SORT_NAME_ASC)) {
            comp = FileComparator.getNameAsc();
        } else if (sort_pref.equals(LIST_SORT_NAME_DESC)) {
            comp = FileComparator.getNameDesc();
        } else if (sort_pref.equals(LIST_SORT_SIZE_ASC)) {
            comp = FileComparator.getSizeAsc();
        } else if (sort_pref.equals(LIST_SORT_SIZE_DESC)) {
            comp = FileComparator.getSizeDesc();
        } else if (sort_pref.equals(LIST_SORT_TYPE_ASC)) {
            comp = FileComparator.getTypeAsc();
        } else if (sort_pref.equals(LIST_SORT_TYPE_DESC)) {
            comp = FileComparator.getTypeDesc();
        } else if (sort_pref.equals(LIST_SORT_DATE_ASC)) {
            comp = FileComparator.getDateAsc();
        } else if (sort_pref.equals(LIST_SORT_DATE_DESC)) {
            comp = FileComparator.getDateDesc();
        } else if (sort_pref.equals(LIST_SORT_TRACKNO_ASC)) {
            comp = FileComparator.getTrackNoAsc();
        } else if (sort_pref.equals(LIST_SORT_TRACKNO_DESC)) {
            comp = FileComparator.getTrackNoDesc();
        } else if (sort_pref.equals(LIST_SORT_TRACKNAME_ASC)) {
            comp = FileComparator.getTrackNameAsc();
        } else if (sort_pref.equals(LIST_SORT_TRACKNAME_DESC)) {
            comp = FileComparator.getTrackNameDesc();
        } else if (sort_pref.equals(LIST_SORT_ARTIST_ASC)) {
            comp = FileComparator.getArtistAsc();
        } else if (sort_pref.equals(LIST_SORT_ARTIST_DESC)) {
            comp = FileComparator.getArtistDesc();
        } else {
            // Unknown values, for example one stored by an older entry list, fall back to name
            // ascending after a warning.
            GMLog.w(TAG, "Unknown browser list sort preference");
            comp = FileComparator.getNameAsc();
        }

        Adapter.sort(comp);
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////////
    // pushViewState
    protected void pushViewState() {
        // Captures the index and offset of the currently bound list, so it must run before the
        // next adapter is set.
        m_ViewStates.push(new ListViewState(getListView()));
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////////
    // pushViewState
    protected void pushViewState(ListViewState State) {
        // Lets a caller supply a chosen position, such as the row of the folder being entered,
        // instead of the current scroll.
        m_ViewStates.push(State);
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////////
    // popViewState
    protected void popViewState() {
        ListViewState view_state = null;

        // Keeps the invariant that a depth of N adapters has N-1 saved view states. Entries are
        // popped and discarded until the count left equals adapters minus one. For example, with 3
        // adapters and 2 states, popping an adapter leaves 2 adapters; one state is popped, 1
        // remains, and the popped one is applied. Surplus entries, such as those of saved folders
        // that could not be restored, are thrown away here.
        while (view_state == null && m_ViewStates.size() > 0) {
            view_state = m_ViewStates.pop();

            // Discard the state if it doesn't match the adapter stack
            if (m_AdapterStack.size() - 1 != m_ViewStates.size()) {
                view_state = null;
            }
        }

        // When no state matched, the list keeps the position it got from setAdapter.
        if (view_state != null) {
            view_state.restore(getListView());
        }
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////////
    // restoreViewState
    protected void restoreViewState() {
        // Get the state off the top of the stack and restore it if it exists
        ListViewState view_state = m_ViewStates.pop();

        // Stack.pop throws EmptyStackException on an empty stack rather than returning null, so
        // this needs at least one saved state. onSaveInstanceState always writes the visible
        // list's state on top of the navigation states; taking it off leaves only those.
        if (view_state != null) {
            // Puts the saved index and offset back on the list bound by the activateAdapter call
            // just before this.
            view_state.restore(getListView());
        }
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////////
    // reset
    private void reset() {
        // Destroy and clear adapter stack
        for (BrowserListAdapter aptr : m_AdapterStack) {
            aptr.destroy();
        }
        // All levels are destroyed first, because initializeAdapter pushes a new root without
        // touching existing entries.
        m_AdapterStack.clear();

        // Clear the view states
        m_ViewStates.clear();

        // Rebuilds the root from the scan-folder preference, so changed start folders also take
        // effect.
        initializeAdapter();
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////////
    // refresh
    private void refresh() {
        BrowserListAdapter adapter = peekAdapter();

        if (adapter != null) {
            File parent = adapter.getParentFile();

            // An adapter with no parent file is the root built from the start paths, so it can
            // only be reloaded through reset.
            if (parent == null) {
                reset();
            } else {
                // Replace the top adapter with a freshly loaded one for the same folder
                popAdapter();
                // The pop restores the parent's saved state, and pushAdapter saves that position
                // again. The parent's scroll is therefore kept, but the reloaded folder opens at
                // its top.
                pushAdapter(new BrowserListAdapter(this, parent, true, m_ReadTags));
            }
        }
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////////
    // jumpToPlayingFolder
    private void jumpToPlayingFolder() {
        // Cleared before any check, so even a failed jump counts as the one automatic attempt.
        m_JumpToPlayingFolder = false;

        MusicService music_service = m_MusicServiceConnection.get();
        if (music_service != null) {
            ITrack current_track = music_service.getCurrentlyPlayingTrack();
            if (current_track != null && current_track.getUri() != null) {
                // The track's string form is taken as the file path, as in setPlayingFile.
                jumpToFile(current_track.toString());
            }
        }
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////////
    // updateCurrentLocation
    private void updateCurrentLocation() {
        if (m_Preferences.getBoolean(PREF_SHOW_CURRENT_LOCATION, true)) {
            // The location is shown only below the root and only when the top adapter has a
            // folder.
            if (m_AdapterStack.size() > 1) {
                File top_parent = peekAdapter().getParentFile();
                if (top_parent != null) {
                    m_CurrentLocationTextView.setText(createParentString(top_parent));
                    m_CurrentLocationTextView.setVisibility(View.VISIBLE);
                } else {
                    m_CurrentLocationTextView.setVisibility(View.GONE);
                }
            } else {
                m_CurrentLocationTextView.setVisibility(View.GONE);
            }
        } else {
            m_CurrentLocationTextView.setVisibility(View.GONE);
        }
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////////
    // createParentString
    private String createParentString(File TheFile) {
        String res = null;

        // Build the path relative to the first folder below the root
        if (m_AdapterStack.size() > 1) {
            // Index 1 of the stack is the first folder opened below the root, and the path is
            // measured from it.
            File parent = m_AdapterStack.get(1).getParentFile();
            if (parent != null) {
                String search_str = parent.getAbsolutePath();
                String file_abs_path = TheFile.getAbsolutePath();
                // Example: level 1 is /sd/Music and the top is /sd/Music/Rock/Live; the result is
                // "/Music/Rock/Live".
                if (file_abs_path.indexOf(search_str) != -1) {
                    res = new StringBuilder("/").append(parent.getName())
                            .append(file_abs_path.substring(search_str.length())).toString();
                }
            }
        }

        if (res == null) {
            // Otherwise only the folder's own name is shown, for example "/Live".
            res = new StringBuilder("/").append(TheFile.getName()).toString();
        }

        return res;
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////////
    // jumpToFile
    private void jumpToFile(String FilePath) {
        // Null or empty paths leave the stack untouched. Otherwise the stack is first reduced to
        // the root.
        if (FilePath != null && !"".equals(FilePath)) {
            // Pop adapters until we only have the root
            while (m_AdapterStack.size() > 1) {
                popAdapter();
            }

            BrowserListAdapter adapter = peekAdapter();

            if (adapter != null) {
                Stack<File> file_stack = new Stack<File>();

                // Go up to root and push files onto list
                File current_folder = new File(FilePath).getParentFile();
                if (current_folder != null) {
                    // Made absolute so it can be compared with m_RootFile and the root adapter's
                    // entries.
                    current_folder = current_folder.getAbsoluteFile();
                }

                // Walks upward and collects folders until it reaches m_RootFile or a folder listed
                // by the root adapter. Example: root /sd/Music and file /sd/Music/A/B/s collect B,
                // then A, and A is found in the root, so the walk stops.
                while (current_folder != null && !current_folder.equals(m_RootFile)) {
                    file_stack.push(current_folder);
                    if (adapter.getPosition(current_folder) != -1) {
                        break;
                    }
                    current_folder = current_folder.getParentFile();
                }

                // Now go back down and push the folder onto the adapter stack
                while (!file_stack.empty()) {
                    // Folders come off the stack top-down, A before B, so each new level opens
                    // inside the previous one.
                    File current_folder1 = file_stack.pop();
                    BrowserListAdapter bl_adapter = new BrowserListAdapter(this, current_folder1, true, m_ReadTags);
                    ListViewState state = null;

                    BrowserListAdapter cur_adapter = peekAdapter();
                    if (cur_adapter != null) {
                        int selected_pos = cur_adapter.getPosition(current_folder1);

                        // When the folder is found in the list below it, the saved state points at
                        // that row with offset 0, so going back shows the folder that was entered.
                        if (selected_pos >= 0) {
                            state = new ListViewState(selected_pos, 0);
                        }
                    }

                    if (state != null) {
                        // The chosen state is pushed in place of the current scroll, and
                        // pushAdapter is told not to add another, keeping one state per level.
                        pushViewState(state);
                        pushAdapter(bl_adapter, false);
                    } else {
                        // When the folder is not found in the current list, the current scroll
                        // position is saved as usual.
                        pushAdapter(bl_adapter);
                    }
                }
            }
        }
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////////
    // registerMusicServiceListeners
    private void registerMusicServiceListeners() {
        // The flag prevents a second registration when both onStart and onServiceConnected get
        // here with the service available.
        if (m_MusicServiceConnection.get() != null && !m_RegisteredListeners) {
            m_MusicServiceConnection.get().registerTrackChangedListener(m_OnTrackChangedListener);
            m_RegisteredListeners = true;
        }
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////////
    // unregisterMusicServiceListeners
    private void unregisterMusicServiceListeners() {
        // Does nothing when the service is no longer reachable. The flag then stays set, so a
        // later registration is skipped.
        if (m_MusicServiceConnection.get() != null && m_RegisteredListeners) {
            m_MusicServiceConnection.get().unregisterTrackChangedListener(m_OnTrackChangedListener);
            m_RegisteredListeners = false;
        }
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////////
    // setPlayingFile
    private void setPlayingFile(ITrack TheTrack) {
        // Tracks without a URI leave the previous playing file and icon unchanged.
        if (TheTrack != null && TheTrack.getUri() != null) {
            m_PlayingFile = new File(TheTrack.toString());

            BrowserListAdapter adapter = peekAdapter();
            if (adapter != null) {
                // Remove the play icon from current and add to new
                refreshPlayingFileView(adapter, false);
                adapter.setPlayingFile(m_PlayingFile);
                refreshPlayingFileView(adapter, true);
            }
        }
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////////
    // refreshPlayingFileView
    private void refreshPlayingFileView(BrowserListAdapter Adapter, boolean Playing) {
        // An index of -1 means the playing file is not in this list, so nothing is drawn.
        int playing_index = Adapter.getPlayingFileIndex();

        // If valid index then draw the icon
        if (playing_index != -1) {
            ListView lv = getListView();

            // Get first and last index
            int first = lv.getFirstVisiblePosition();
            int last = lv.getLastVisiblePosition();

            if (playing_index >= first && playing_index <= last) {
                // getChildAt counts only visible rows, so the child index is relative to the first
                // visible one. For example, playing index 12 with first visible 10 gives child 2.
                View v = lv.getChildAt(playing_index - first);

                if (v != null) {
                    final View play_icon = v.findViewById(SkinUtils.getRemoteId(R.id.browser_play_icon));
                    if (play_icon != null) {
                        if (Playing) {
                            play_icon.setVisibility(View.VISIBLE);
                        } else {
                            play_icon.setVisibility(View.GONE);
                        }
                    }

                    v.invalidate();
                }
            }
        }
    }
}
