/*
 * Provides the shared drill-down list screen for browsing a music library through genre, artist,
 * album and song stages; setTopStage installs the first stage and its cursor. A row tap fetches
 * the next stage's cursor from the music source, stores it with a new adapter in per-stage arrays
 * indexed relative to the top stage, and shows it, while back, refresh and reset walk those arrays
 * down again. A stack of header strings, a stack of header views and three selection ids record
 * the path taken, and instance-state save and restore replay that path. Context menus, options
 * menus and row taps hand track lists to the bound music service or to playlist, tag, art and
 * delete helpers.
 */
package prirelor.gmmp.activities;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.StaleDataException;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import prirelor.gmmp.GMListActivity;
import prirelor.gmmp.GMOptionsMenuHandler;
import prirelor.gmmp.ListViewState;
import prirelor.gmmp.MusicServiceActionHelper;
import prirelor.gmmp.R;
import prirelor.gmmp.adapters.MultiCursorAdapter;
import prirelor.gmmp.adapters.SeparatedListAdapter;
import prirelor.gmmp.audioengine.Tag;
import prirelor.gmmp.core.BackgroundManager;
import prirelor.gmmp.core.ITrack;
import prirelor.gmmp.core.MusicService;
import prirelor.gmmp.core.MusicServiceConnection;
import prirelor.gmmp.data.AlbumArtFinder;
import prirelor.gmmp.data.DataManager;
import prirelor.gmmp.data.ImageCache;
import prirelor.gmmp.data.ingest.GMMLIngest;
import prirelor.gmmp.data.playlist.AddToPlaylistHelper;
import prirelor.gmmp.data.source.IMusicSource;
import prirelor.gmmp.skin.SkinManager;
import prirelor.gmmp.skin.SkinUtils;
import prirelor.gmmp.util.GMLog;
import prirelor.gmmp.util.ViewUtil;
import prirelor.gmmp.views.ListPreferenceDialog;
import prirelor.gmmp.views.ProgressBarTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Stack;

/**
 * Abstract list activity that keeps one cursor, adapter and saved scroll state per stage from the
 * top stage down to the song stage; m_ClickStage names the stage on screen and moves between
 * m_TopStage and SONG_STAGE as rows are tapped and back is pressed.
 */
public abstract class MusicNavListActivity extends ListActivity implements AdapterView.OnItemClickListener, GMOptionsMenuHandler, GMListActivity {
    private static final String TAG = "MusicNavListActivity";

    /**
     * When true, which is the default where handleOnSongItemClick and onContextPlay read it,
     * playing a song below a non-song top stage queues every row of the current song list and
     * starts at the chosen one.
     */
    private static final String PREF_SONG_ONPLAY_FULLALBUM = "lib_song_onplay_fullalbum";

    /**
     * Preference keys choosing what a song selection does; the _PLAYING key is read while the
     * service is playing and the other while it is not, and each holds one of the SONG_ONSELECT_
     * values, defaulting to play.
     */
    public static final String PREF_SONG_ONSELECT = "lib_song_onselect";
    public static final String PREF_SONG_ONSELECT_PLAYING = "lib_song_onselect_playing";

    /**
     * Stored string values of the on-select preferences: play now, play next, or append to the
     * queue; any other value is logged and ignored by the handlers that read them.
     */
    public static final String SONG_ONSELECT_PLAY = "1";
    public static final String SONG_ONSELECT_PLAY_NEXT = "2";
    public static final String SONG_ONSELECT_ENQUEUE = "3";

    /**
     * When true, each play action that reads it opens NowPlayingActivity afterwards; it defaults
     * to false.
     */
    public static final String PREF_RETURN_TO_NOW_PLAYING = "lib_return_to_now_playing";

    /**
     * Changing any of these stats keys makes the preference listener reset every open stage.
     */
    private static final String PREF_ARTIST_SHOW_STATS = "lib_artist_show_stats";
    private static final String PREF_ALBUM_SHOW_STATS = "lib_album_show_stats";
    private static final String PREF_GENRE_SHOW_STATS = "lib_genre_show_stats";
    private static final String PREF_SONG_SHOW_STATS = "lib_song_show_stats";

    /**
     * Toggles for the extra header rows built in createSeparatedListAdapter; each defaults to true
     * where it is read there.
     */
    private static final String PREF_ARTIST_ALL_SONGS_LIST_ITEM = "lib_artist_all_songs_list_item";
    private static final String PREF_GENRE_ALL_SONGS_LIST_ITEM = "lib_genre_all_songs_list_item";
    private static final String PREF_GENRE_ALL_ALBUMS_LIST_ITEM = "lib_genre_all_albums_list_item";
    private static final String PREF_SONG_ALL_SONGS_LIST_ITEM = "lib_song_all_songs_list_item";

    /**
     * When false, setupListHeader hides the header area and returns before touching the header
     * stack; changing it resets the lists.
     */
    private static final String PREF_SONG_SHOW_ALBUM_INFO = "lib_song_show_album_info";

    /**
     * Sentinel list position for actions started from the album art in the song-stage header; it
     * is negative, so no adapter row has it, and the context handlers also require
     * m_AlbumImageView to be set before treating it as the header album.
     */
    private static final int PLAY_ALBUM_POSITION = -748932;
    /**
     * Section names for SeparatedListAdapter: header rows such as All albums and All songs versus
     * the stage's own cursor rows; the click and context handlers branch on which section a
     * position falls in.
     */
    private static final String SECTION_HEADER = "Header";
    private static final String SECTION_CONTENT = "Content";

    /**
     * Passed as the id to setupListHeader to bring back the previous header view from
     * m_HeaderStack instead of building a new one; the same value -1 also marks an unset selection
     * id.
     */
    private static final long POP_HEADER_STACK = -1;

    // Generics
    private SharedPreferences m_Preferences;

    /**
     * Bound in onStart and unbound in onStop; get() may return null, and every service action here
     * checks for that before calling the service.
     */
    private MusicServiceConnection m_MusicServiceConnection;

    /**
     * Key holding the list position inside the add-to-playlist bundle; onRestoreInstanceState
     * reads it back to rebuild the same track list.
     */
    public static final String BUNDLE_EXTRA_ATP_INDEX = "atp_index";

    /**
     * Cursor of the stage currently shown, set by activateStage; back, swapActiveCursor and
     * resetTop close it when they leave or replace that stage.
     */
    protected Cursor m_ActiveCursor;
    /**
     * Per-stage cursors, and below them adapters and scroll states, each indexed by stage minus
     * m_TopStage through getModdedStageVal; with top stage ARTIST the slots are 0 artist, 1 album
     * and 2 song.
     */
    private Cursor[] m_Cursors;

    private MultiCursorAdapter[] m_Adapters;

    private ListViewState[] m_ViewStates;

    /**
     * Pending add-to-playlist flow; kept until onActivityResult reports it finished, and saved
     * with instance state in the meantime.
     */
    private AddToPlaylistHelper m_AddToPlaylistHelper;

    protected IMusicSource m_MusicSource;

    // Layout controls
    private View m_RootView;
    /**
     * Container for the album header above the list; it holds one header at a time, and earlier
     * headers wait in m_HeaderStack.
     */
    private LinearLayout m_HeaderView;
    /**
     * Set only while a context menu is opened from the header album art, so the context handlers
     * act on m_AlbumSelectionId instead of a list row; setupListHeader and onCreateContextMenu
     * clear it otherwise.
     */
    private ImageView m_AlbumImageView;

    // List navigation 
    protected static final int ARTIST_STAGE = 1;
    /**
     * Stage numbers follow the drill-down order genre 0, artist 1, album 2, song 3; arithmetic
     * such as m_ClickStage + 1 and the array size STAGE_COUNT minus the top stage rely on that
     * order.
     */
    protected static final int GENRE_STAGE = 0;
    protected static final int ALBUM_STAGE = 2;
    protected static final int SONG_STAGE = 3;
    protected static final int STAGE_COUNT = 4;

    /**
     * m_ClickStage is the stage whose list is on screen; m_TopStage is the first stage this screen
     * was set up with through setTopStage.
     */
    protected int m_ClickStage;
    protected int m_TopStage;
    
    /**
     * Ids of the genre, artist and album chosen on the way down, or -1 when none;
     * getCursorFromMusicSource sets them and clearSelections resets them when backing out.
     */
    protected long m_GenreSelectionId = -1;  
    protected long m_ArtistSelectionId = -1; 
    protected long m_AlbumSelectionId = -1;
    /**
     * Header views replaced by deeper stages, popped back by setupListHeader when moving up.
     */
    private Stack<View> m_HeaderStack;
    /**
     * One entry per step below the top: an empty string for a plain row tap, or the header text
     * such as All albums or All songs when a header row opened the list; isHeaderSelectionCursor
     * reads its top entry.
     */
    Stack<String> m_SelectedHeaders;

    // Preferences
    private SharedPreferences.OnSharedPreferenceChangeListener m_PreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        // Rebuilds the lists a changed library preference affects: a sort change for the stage on
        // screen refetches only that list through resetTop, other affected keys reset every open
        // stage, and header-row toggles reset only when a stage that shows those rows is open.
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if (key.equals(PREF_ARTIST_SHOW_STATS) || 
                key.equals(PREF_ALBUM_SHOW_STATS) || 
                key.equals(PREF_GENRE_SHOW_STATS) || 
                key.equals(PREF_SONG_SHOW_STATS)) {
                reset();
            }
            else if (key.equals("lib_artist_sort") || 
                     key.equals("lib_artist_ignore_prefix")) {
                // Sort and display keys: if the stage using that key is on screen only its cursor
                // is refetched, otherwise every open stage is reset.
                if (m_ClickStage == ARTIST_STAGE)
                    resetTop();
                else
                    reset();
            }
            else if (key.equals("lib_album_sort") || 
                     key.equals("lib_album_all_sort")) {
                if (m_ClickStage == ALBUM_STAGE)
                    resetTop();
                else
                    reset();
            }
            else if (key.equals("lib_song_sort") || 
                     key.equals("lib_song_all_sort")) {
                if (m_ClickStage == SONG_STAGE)
                    resetTop();
                else
                    reset();
            }
            else if (key.equals("lib_genre_sort")) {
                if (m_ClickStage == GENRE_STAGE)
                    resetTop();
                else
                    reset();
            }
            else if (key.equals(PREF_SONG_SHOW_ALBUM_INFO)) {
                reset();
            }
            else if (key.equals("lib_album_show_art")) {
                if (m_ClickStage == ALBUM_STAGE)
                    resetTop();
                else
                    reset();
            }
            else if (key.equals(PREF_SONG_ALL_SONGS_LIST_ITEM)) {
                // The All songs row appears only on a song list at the top stage, so other screens
                // are left alone.
                if (m_ClickStage == SONG_STAGE && m_TopStage == SONG_STAGE) 
                    reset();
            }
            else if (key.equals(PREF_GENRE_ALL_SONGS_LIST_ITEM) ||
                     key.equals(PREF_GENRE_ALL_ALBUMS_LIST_ITEM)) {
                // These rows appear on the artist list under a genre top stage, so a reset is
                // needed only once that stage or a deeper one is open.
                if ((m_TopStage == GENRE_STAGE) && (m_ClickStage >= ARTIST_STAGE))
                    reset();
            }
            else if (key.equals(PREF_ARTIST_ALL_SONGS_LIST_ITEM)) {
                // The artist All songs row shows on album lists, so a reset is needed only at the
                // album stage or deeper under a genre or artist top stage.
                if (m_TopStage == GENRE_STAGE) {
                    if (m_ClickStage >= ALBUM_STAGE)
                        reset();
                }
                else if (m_TopStage == ARTIST_STAGE) {
                    if (m_ClickStage >= ALBUM_STAGE)
                        reset();
                }
            }
        }
    };

    /**
     * Wrapper that puts header rows above the current stage's adapter; null when the stage has no
     * header rows, in which case the plain stage adapter is the list adapter.
     */
    private SeparatedListAdapter m_SeparatedAdapter;

    /**
     * Scroll position kept between onPreClearFocus and onPostClearFocus; null means the list was
     * at index 0 with offset 0 and needs no restore.
     */
    private ListViewState m_HackSavedViewState;

    /**
     * Bundle keys for saved navigation; the index, top and header keys get the slot number
     * appended, so slot 2 uses listviewstate_index2.
     */
    private static final String STATE_CLICK_STAGE = "listviewstate_click_stage";
    private static final String STATE_STAGE_COUNT = "listviewstate_stage_count";
    private static final String STATE_SAVE_HEADER = "listviewstate_header";
    private static final String STATE_SAVE_ARTIST_SELECTION_ID = "listviewstate_artist_selection_id";
    private static final String STATE_SAVE_GENRE_SELECTION_ID = "listviewstate_genre_selection_id";
    private static final String STATE_SAVE_ALBUM_SELECTION_ID = "listviewstate_album_selection_id";

    private static final String STATE_SAVE_INDEX = "listviewstate_index";
    private static final String STATE_SAVE_TOP = "listviewstate_top";
    
    /**
     * Builds the skinned layout, sends row taps to onItemClick and registers the preference
     * listener; the per-stage arrays are not created here but in setTopStage.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        GMLog.v(TAG, "onCreate()");

        super.onCreate(savedInstanceState);

        // The connection is created here but bound only in onStart.
        m_MusicServiceConnection = new MusicServiceConnection(getApplicationContext());

        m_Preferences = PreferenceManager.getDefaultSharedPreferences(this);
        m_MusicSource = DataManager.getInstance().getMusicSource(); 
        m_SelectedHeaders = new Stack<String>();
        
        // Setup the view
        m_RootView = SkinUtils.inflateLayout(R.layout.library_layout, null, false);
        setContentView(m_RootView);

        BackgroundManager.getInstance().setBackground(m_RootView);

        ListView lv = getListView();
        lv.setFastScrollEnabled(true);
        lv.setOnItemClickListener(this);
        
        m_HeaderView = (LinearLayout) SkinUtils.findViewById(this, R.id.library_header);

        // The header stays hidden until setupListHeader builds or pops a header view.
        m_HeaderView.setVisibility(View.GONE);
        
        m_HeaderStack = new Stack<View>();
        
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Registered here and unregistered in onDestroy, so preference changes reach this activity
        // for its whole life.
        prefs.registerOnSharedPreferenceChangeListener(m_PreferenceChangeListener);

    }

    /**
     * Binding in onStart and unbinding in onStop limits the service connection to the visible
     * period, which is why each service action checks get() for null.
     */
    @Override
    protected void onStart() {
        GMLog.v(TAG, "onStart()");
        super.onStart();
        m_MusicServiceConnection.bindTo();
    }
    
    @Override
    protected void onStop() {
        GMLog.v(TAG, "onStop()");
        super.onStop();
        m_MusicServiceConnection.unbindFrom();
    }

    /**
     * Stops preference callbacks and row taps, destroys every per-stage adapter and the separated
     * adapter, then drops the held references before destroying the service connection.
     */
    @Override
    protected void onDestroy() {

        super.onDestroy();

        GMLog.v(TAG, "onDestroy()");

        m_RootView = null;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this); 
        prefs.unregisterOnSharedPreferenceChangeListener(m_PreferenceChangeListener);

        getListView().setOnItemClickListener(null);

        for (MultiCursorAdapter adptr : m_Adapters) 
            if (adptr != null)
                adptr.destroy();

        if (m_SeparatedAdapter != null)
            m_SeparatedAdapter.destroy();

        m_SelectedHeaders = null;
        m_Adapters = null;
        m_ViewStates = null;
        m_Cursors = null;
        m_ActiveCursor = null;
        m_MusicSource = null;
        m_PreferenceChangeListener = null;
        m_SeparatedAdapter = null;
        m_AlbumImageView = null;

        m_MusicServiceConnection.destroy();
    }

    /**
     * Reacts only when the screen is below its top stage; an intent with another action or none,
     * or one received at the top stage, changes nothing.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        String action = intent.getAction();

        if (action != null && action.equals("prirelor.gmmp.action.reset") && (m_TopStage != m_ClickStage)) {
            reset();
        }
    }

    /**
     * Replays the saved navigation path: it starts from the top stage, reloads saved scroll states
     * and header strings, then walks stage by stage, reopening the list each saved selection id or
     * header row led to, and finally recreates a pending add-to-playlist flow. Any exception is
     * logged and leaves whatever stages were rebuilt so far.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        GMLog.d(TAG, "Restoring instance state");
        
        try {
            
            // Rebuilding starts from the top list; each replayed step below either increments
            // m_ClickStage or sets it directly for a header row.
            m_ClickStage = m_TopStage;

            int count = savedInstanceState.getInt(STATE_STAGE_COUNT, 0);

            int click_stage = savedInstanceState.getInt(STATE_CLICK_STAGE, 0);

            // The array is allocated only when setTopStage has not already created one, and the
            // loop then covers the existing array's length.
            if (count > 0) {

                // Restore view states
                if (m_ViewStates == null)
                        m_ViewStates = new ListViewState[count];

                for (int i = 0; i < m_ViewStates.length; ++i) {
                    int index = savedInstanceState.getInt(STATE_SAVE_INDEX + i, 0);
                    int top = savedInstanceState.getInt(STATE_SAVE_TOP + i, 0);

                    // Slot 0 is the top list, which no header led to, so header entries start at
                    // slot 1 and are pushed in order, rebuilding m_SelectedHeaders as it was
                    // saved.
                    if (i != 0) { // no header for top cursor
                        String header_string = savedInstanceState.getString(STATE_SAVE_HEADER+i);
                        if (header_string != null)
                            m_SelectedHeaders.push(header_string);
                    }
                    // A scroll state is rebuilt when the index or the top offset is nonzero.
                    // Otherwise the slot keeps what it had, and that list opens at its default
                    // position.
                    if (index != 0 || top != 0)
                        m_ViewStates[i] = new ListViewState(index, top);
                }

                // Missing ids read back as -1, the same value that means no selection.
                long artist_selection_id = savedInstanceState.getLong(STATE_SAVE_ARTIST_SELECTION_ID, -1);
                long genre_selection_id = savedInstanceState.getLong(STATE_SAVE_GENRE_SELECTION_ID, -1);
                long album_selection_id = savedInstanceState.getLong(STATE_SAVE_ALBUM_SELECTION_ID, -1);
                
                // header_index walks m_SelectedHeaders in step with the stages replayed below the
                // top.
                int header_index = 0;

                // For each stage from the top to the saved click stage, a saved selection id at
                // that stage opens the next stage the way a row tap does, and a stage without an
                // id but with a non-empty header entry reopens that header's list. Example: top
                // GENRE, saved click stage SONG and genre, artist and album ids all set rebuild
                // the artist, album and song lists in turn.
                for (int stage = m_TopStage; stage <= click_stage; stage++) {
                    long selection_id = -1;
                    if (stage == GENRE_STAGE && genre_selection_id != -1) {
                        selection_id = genre_selection_id;
                    } else if (stage == ARTIST_STAGE && artist_selection_id != -1) {
                        selection_id = artist_selection_id;
                    } else if (stage == ALBUM_STAGE && album_selection_id != -1) {
                        selection_id = album_selection_id;
                    } else if (stage != m_TopStage && header_index < m_SelectedHeaders.size()) { // Restore header cursor
                        String header = m_SelectedHeaders.elementAt(header_index++);
                        if (!"".equals(header)) {
                            Cursor header_cursor = getCursorForHeaderSelection(header);
                            // All albums opens the album stage and any other header the song
                            // stage, matching onItemClick, and the header cursor gets a
                            // non-selection adapter.
                            if (getString(R.string.all_albums).equals(header))
                                m_ClickStage = ALBUM_STAGE;
                            else
                                m_ClickStage = SONG_STAGE;
                            setupCursorForClickStage(header_cursor, false);
                        }
                        continue;
                    } else {
                        continue;
                    }

                    // Consumes the empty entry a plain row tap pushed, keeping header_index
                    // aligned with the stack.
                    header_index++;

                    // The header and cursor are built for m_ClickStage + 1 before m_ClickStage is
                    // incremented, the same order onItemClick uses, so the new cursor lands in the
                    // next stage's slot.
                    setupListHeader(selection_id, m_ClickStage + 1);
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                    // The album-artist flag comes from the preference here, while a live tap
                    // derives it from the tapped row's columns.
                    Cursor new_cursor = getCursorFromMusicSource(selection_id, m_ClickStage + 1, prefs.getBoolean("lib_artist_show_album_artists", true));
                    m_ClickStage++;
                    setupCursorForClickStage(new_cursor);
                }
            }

            // The scroll position is restored only after the final stage's adapter is in place.
            restoreViewState(m_ClickStage);

            Bundle atp_bundle = savedInstanceState.getBundle("atp_bundle");
            if (atp_bundle != null) {
                int atp_index = atp_bundle.getInt(BUNDLE_EXTRA_ATP_INDEX);
                // -99 marks an add-to-playlist started from a header row (see
                // onContextHeaderAddToPlaylist). PLAY_ALBUM_POSITION marks the header album art.
                // Any other value is the list position whose tracks are read again. In all cases
                // the helper is recreated with startActivity false.
                if (atp_index == -99) {
                    onContextHeaderAddToPlaylist(false);
                } else if (atp_index == PLAY_ALBUM_POSITION) {
                    m_AddToPlaylistHelper = new AddToPlaylistHelper(this, m_MusicSource.getTrackListFromAlbumSelection(this, m_AlbumSelectionId), atp_bundle, false);
                } else {
                    // The saved position indexes the rebuilt stage adapter directly, matching the
                    // content-section position onContextAddToPlaylist received.
                    Cursor cursor = (Cursor) getAdapter(m_ClickStage).getItem(atp_index); 
                    if (cursor != null) {
                        ArrayList<ITrack> atp_tracks = getTrackListFromContextMenuSelection(cursor);
                        m_AddToPlaylistHelper = new AddToPlaylistHelper(this, atp_tracks, atp_bundle, false);
                    }
                }
            }
        } catch (Exception ex) {
            // Any failure while replaying is logged and swallowed, so the activity keeps whatever
            // stages had been rebuilt.
            GMLog.e(TAG, ex);
        }
    }

    /**
     * Writes navigation state only once the view-state array exists; the add-to-playlist helper's
     * state is saved either way.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        GMLog.d(TAG, "Saving instance state");

        if (m_ViewStates != null) {

            if ((m_ClickStage < m_TopStage) && (m_ClickStage > SONG_STAGE)) {
                GMLog.e(TAG, "Invalid click stage: " + m_ClickStage);
                return;
            }

            // The visible list's scroll is captured first so the current stage's slot is up to
            // date before all slots are written.
            saveViewState(m_ClickStage);
            savedInstanceState.putInt(STATE_STAGE_COUNT, m_ViewStates.length);

            savedInstanceState.putInt(STATE_CLICK_STAGE, m_ClickStage);

            // Slots with no state write no index or top keys, which restore reads as 0 and leaves
            // alone; header key i holds stack entry i - 1, since slot 0 has no header.
            for (int i = 0; i < m_ViewStates.length; ++i) {
                ListViewState state = m_ViewStates[i];
                if (state != null) {
                    savedInstanceState.putInt(STATE_SAVE_INDEX + i, state.getIndex());
                    savedInstanceState.putInt(STATE_SAVE_TOP + i, state.getTop());
                }
                if (i != 0 && i-1 < m_SelectedHeaders.size()) {
                    savedInstanceState.putString(STATE_SAVE_HEADER+i, m_SelectedHeaders.elementAt(i-1));
                }
            }

            savedInstanceState.putLong(STATE_SAVE_ARTIST_SELECTION_ID, m_ArtistSelectionId);

            savedInstanceState.putLong(STATE_SAVE_GENRE_SELECTION_ID, m_GenreSelectionId);
            
            savedInstanceState.putLong(STATE_SAVE_ALBUM_SELECTION_ID, m_AlbumSelectionId);
            
        }

        if (m_AddToPlaylistHelper != null) {
            m_AddToPlaylistHelper.onSaveInstanceState(savedInstanceState);
        }

    }

    /**
     * Back moves up one stage, closing the current stage's adapter and cursor and popping its
     * header entry; at the top stage it returns false and leaves the key unhandled.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (m_ClickStage > m_TopStage) {
                closeAdapter(m_ClickStage);
                closeCursor(m_ClickStage, m_ActiveCursor);

                if (m_SelectedHeaders.size() > 0)
                    m_SelectedHeaders.pop();

                m_ClickStage -= 1;

                // A stage reached from a header row skips a stage, leaving that slot without an
                // adapter, so back steps past it too. Example: top GENRE, artist list, All songs
                // opens SONG with the album slot empty, so back from the songs lands on the artist
                // list.
                if (getAdapter(m_ClickStage) == null && m_ClickStage > m_TopStage)
                    m_ClickStage -= 1;

                // -1 pops the header view of the stage being returned to.
                setupListHeader(-1L, m_ClickStage);
                
                activateStage(m_ClickStage);

                restoreViewState(m_ClickStage);

                handled = true;
                // Clears the id chosen at the stage now shown and every deeper id, through
                // clearSelections' fall-through.
                clearSelections(m_ClickStage);

                GMLog.d(TAG, "onKeyDown() handled");
            }
        }

        return handled;
    }

    /**
     * The cases fall through, so a stage clears its own id and every deeper one: GENRE clears all
     * three, ARTIST clears artist and album, ALBUM clears album, and SONG or any other value
     * clears nothing.
     */
    private void clearSelections(int stage) {
        switch(stage) {
            case GENRE_STAGE:
                m_GenreSelectionId = -1;

            case ARTIST_STAGE:
                m_ArtistSelectionId = -1;
                
            case ALBUM_STAGE:
                m_AlbumSelectionId = -1;
            
            default:
                break;
        }
    }

    /**
     * Picks the menu by what was long-pressed: header rows get the limited menu, album rows and
     * the header album art get the album menu, and other rows get the full menu with shuffle or
     * rating hidden where they do not apply.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // The album art marker applies only to a menu opened from that view.
        if (v != m_AlbumImageView)
            m_AlbumImageView = null;

        MenuInflater inflater = getMenuInflater();

        if (m_SeparatedAdapter != null) {
            AdapterView.AdapterContextMenuInfo adapter_info = (AdapterView.AdapterContextMenuInfo)menuInfo;
            if (m_SeparatedAdapter.getSection(adapter_info.position).equals(SECTION_HEADER)) {
                inflater.inflate(R.menu.contextmenu_limited, menu);
                return;
            }
        }

        if (m_ClickStage != ALBUM_STAGE && m_AlbumImageView == null) {
            inflater.inflate(R.menu.contextmenu, menu);

            // The top-level song list hides shuffle, and every non-song stage hides rating, which
            // onContextRating acts on only for songs.
            if ((m_ClickStage == SONG_STAGE) && (m_TopStage == SONG_STAGE)) {
                MenuItem item = menu.findItem(R.id.contextmenu_shuffle);
                item.setVisible(false);
            } else if (m_ClickStage != SONG_STAGE) {
                MenuItem item = menu.findItem(R.id.contextmenu_rating);
                item.setVisible(false);
            }
        } else {
            inflater.inflate(R.menu.contextmenu_album, menu);
            // Delete is hidden for the header art, since onContextDelete reads a list row rather
            // than m_AlbumSelectionId.
            if (m_AlbumImageView != null) {
                MenuItem item = menu.findItem(R.id.contextmenu_delete);
                item.setVisible(false);
            }
        }

        return;
    }

    /**
     * Maps the menu position to a row in the stage adapter, then dispatches by section: content
     * positions go to the onContext handlers with that row, header positions to the
     * onContextHeader handlers. Cursor errors from closed or stale data are logged and the item
     * falls back to the default handling.
     */
    public boolean onContextItemSelected(MenuItem item) {
        boolean handled = false;
        try {

            GMLog.v(TAG, "onContextItemSelected()");

            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

            int position;
            String section;
            // A menu from the album art has no list row, so the sentinel position stands for the
            // header album.
            if (m_AlbumImageView != null) {
                position = PLAY_ALBUM_POSITION;
                section = SECTION_CONTENT;
            } else if (m_SeparatedAdapter != null) {
                // getPosition turns a list position into one within its section, which is what the
                // stage adapter's getItem and getItemId expect.
                position = m_SeparatedAdapter.getPosition(info.position);
                section = m_SeparatedAdapter.getSection(info.position);
            } else {
                position = info.position;
                section = SECTION_CONTENT;
            }

            if (section.equals(SECTION_CONTENT)) {
                switch (item.getItemId()) {
                    case R.id.contextmenu_play:
                        onContextPlay(position, false);
                        handled = true;
                        break;
                    case R.id.contextmenu_enqueue_first:
                        onContextEnqueueFirst(position);
                        handled = true;
                        break;
                    case R.id.contextmenu_enqueue_last:
                        onContextEnqueueLast(position);
                        handled = true;
                        break;
                    case R.id.contextmenu_shuffle:
                        onContextPlay(position, true);
                        handled = true;
                        break;
                    case R.id.contextmenu_rating:
                        onContextRating(position);
                        handled = true;
                        break;
                    case R.id.contextmenu_tag_editor:
                        onContextTagEditor(position);
                        handled = true;
                        break;
                    case R.id.contextmenu_add_to_playlist:
                        onContextAddToPlaylist(position);
                        handled = true;
                        break;
                    case R.id.contextmenu_delete:
                        onContextDelete(position);
                        handled = true;
                        break;
                    case R.id.contextmenu_album_art:
                        onContextAlbumArt(position);
                        handled = true;
                        break;
                }
            }
            else {
                // onContextHeader
                switch (item.getItemId()) {
                    case R.id.contextmenu_play:
                        onContextHeaderPlay();
                        handled = true;
                        break;
                    case R.id.contextmenu_enqueue_first:
                        onContextHeaderEnqueueFirst();
                        handled = true;
                        break;
                    case R.id.contextmenu_enqueue_last:
                        onContextHeaderEnqueueLast();
                        handled = true;
                        break;
                    case R.id.contextmenu_add_to_playlist:
                        onContextHeaderAddToPlaylist(true);
                        handled = true;
                        break;
                }
            }

            if (!handled)
                return super.onContextItemSelected(item);

            return true;

        } catch (IllegalStateException ex) {
            GMLog.e(TAG, ex);
        } catch (StaleDataException ex) {
            GMLog.e(TAG, ex);
        }

        return super.onContextItemSelected(item);
    }

    /**
     * The artist stage gets a toggle whose label names the view it switches to: Show artists while
     * album artists are shown, and the reverse.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        
        if (m_ClickStage == ARTIST_STAGE) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            boolean show_album_artists = prefs.getBoolean("lib_artist_show_album_artists", true);
            if (show_album_artists)
                menu.addSubMenu(Menu.NONE, R.id.menu_album_artist, 0, R.string.show_artists);
            else
                menu.addSubMenu(Menu.NONE, R.id.menu_album_artist, 0, R.string.show_album_artists);
        }

        menu.addSubMenu(Menu.NONE, R.id.menu_lib_sort, 0, R.string.sort);
        menu.addSubMenu(Menu.NONE, R.id.menu_lib_refresh, 0, R.string.refresh);

        return true;
    }

    /**
     * Handles the album-artist toggle, refresh and sort items; sort opens a dialog bound to the
     * sort preference of the stage on screen, whose change then reaches the preference listener.
     */
    public boolean onGMOptionsItemSelected(MenuItem item) {

        GMLog.v(TAG, "onOptionsItemSelected()");

        ListPreferenceDialog pref = null;

        boolean handled = false;
        int id = item.getItemId();

        if (id == R.id.menu_album_artist) {
            toggleAlbumArtist(item);
            handled = true;
        } else if (id == R.id.menu_lib_refresh) {
            refresh();
            handled = true;
        } else if (id == R.id.menu_lib_sort) {

            switch (m_ClickStage) {
                case GENRE_STAGE:
                    pref = new ListPreferenceDialog(this, "lib_genre_sort", "genre COLLATE NOCASE ASC", R.string.pref_lib_genre_sort_dialogtitle, R.array.pref_lib_genre_sort_entries, R.array.pref_lib_genre_sort_values);
                    break;
                case ARTIST_STAGE:
                    pref = new ListPreferenceDialog(this, "lib_artist_sort", "artist COLLATE NOCASE ASC", R.string.pref_lib_artist_sort_dialogtitle, R.array.pref_lib_artist_sort_entries, R.array.pref_lib_artist_sort_values);
                    break;
                case ALBUM_STAGE:
                    // Top-level and header-opened album and song lists use the _all_ sort keys;
                    // lists under a chosen artist or album use the plain keys. The third argument
                    // is the default order handed to the dialog.
                    if (m_ClickStage == m_TopStage || isHeaderSelectionCursor())
                        pref = new ListPreferenceDialog(this, "lib_album_all_sort", 
                                "album COLLATE NOCASE ASC", R.string.pref_lib_album_sort_dialogtitle, 
                                R.array.pref_lib_album_sort_entries, R.array.pref_lib_album_sort_values);
                    else
                        pref = new ListPreferenceDialog(this, "lib_album_sort", "album COLLATE NOCASE ASC", R.string.pref_lib_album_sort_dialogtitle, R.array.pref_lib_album_sort_entries, R.array.pref_lib_album_sort_values);
                    break;
                case SONG_STAGE:
                    if (m_ClickStage == m_TopStage || isHeaderSelectionCursor())
                        pref = new ListPreferenceDialog(this, "lib_song_all_sort", "track_name COLLATE NOCASE ASC", R.string.pref_lib_song_sort_dialogtitle, R.array.pref_lib_song_sort_all_entries, R.array.pref_lib_song_sort_all_values);
                    else
                        pref = new ListPreferenceDialog(this, "lib_song_sort", "disc_no ASC,track_no ASC,tracks.track_uri ASC", R.string.pref_lib_song_sort_dialogtitle, R.array.pref_lib_song_sort_entries, R.array.pref_lib_song_sort_values);
                    break;
            }

            if (pref != null)
                pref.show();

            handled = true;
        }

        return handled;
    }
    
    /**
     * Saves the scroll position before focus is cleared so onPostClearFocus can put it back; index
     * 0 with offset 0 is not kept.
     */
    public void onPreClearFocus() {
        m_HackSavedViewState = new ListViewState(getListView());
        if (m_HackSavedViewState.getIndex() == 0 && m_HackSavedViewState.getTop() == 0)
            m_HackSavedViewState = null;
    }

    public void onPostClearFocus() {
        if (m_HackSavedViewState != null) {
            m_HackSavedViewState.restore(getListView());
        }
    }

    /**
     * The helper handles its own request results; once it reports done it is dropped, so later
     * state saves skip it.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);

        if (m_AddToPlaylistHelper != null) {
            if (m_AddToPlaylistHelper.onActivityResult(this, requestCode, resultCode, intent)) {
                m_AddToPlaylistHelper = null;
            }
        }

    }

    /**
     * Starts navigation at the given stage: the click stage matches it, the cursor and adapter
     * arrays get one slot per stage from there to SONG, and the top cursor is shown. Example:
     * stage ALBUM gives 4 - 2 = 2 slots, album and song. The view-state array is allocated only if
     * none exists, so an existing one is kept.
     */
    protected void setTopStage(int stage, Cursor topCursor) {
        GMLog.v(TAG, "Top Stage set to " + stage);

        m_TopStage = stage;
        m_ClickStage = m_TopStage;

        m_Cursors = new Cursor[STAGE_COUNT - stage];
        setCursor(stage, topCursor);

        if (m_ViewStates == null)
            m_ViewStates = new ListViewState[STAGE_COUNT - stage];

        m_Adapters = new MultiCursorAdapter[STAGE_COUNT - stage];
        createAdapter(stage);

        activateStage(stage);
    }

    /**
     * Releases a stage's cursor from activity management before closing it and clears the stage
     * slot; with a null cursor only the slot is cleared.
     */
    protected void closeCursor(int stage, Cursor cursor) {
        if (cursor != null) {
            stopManagingCursor(cursor);
            cursor.close();
        }
        setCursor(stage, null);
    }
    
    /**
     * startManagingCursor ties a non-null cursor to the activity lifecycle; a null cursor just
     * empties the slot.
     */
    protected void setCursor(int stage, Cursor cursor) {
        if (cursor != null) {
            startManagingCursor(cursor);
        }
        m_Cursors[getModdedStageVal(stage)] = cursor;
    }

    protected Cursor getCursor(int stage) {
        return m_Cursors[getModdedStageVal(stage)];
    }

    /**
     * Builds the stage's adapter from the cursor already stored with setCursor, so setCursor must
     * run first; isSelection is passed on only for the song adapter.
     */
    protected void createAdapter(int stage, boolean isSelection) {
        Cursor stage_cursor = getCursor(stage);

        switch (stage) {
            case GENRE_STAGE:
                m_Adapters[getModdedStageVal(stage)] = m_MusicSource.getGenreCursorAdapter(this, stage_cursor);
                break;
            case ARTIST_STAGE:
                m_Adapters[getModdedStageVal(stage)] = m_MusicSource.getArtistCursorAdapter(this, stage_cursor);
                break;
            case ALBUM_STAGE:
                m_Adapters[getModdedStageVal(stage)] = m_MusicSource.getAlbumCursorAdapter(this, stage_cursor);
                break;
            case SONG_STAGE:
                m_Adapters[getModdedStageVal(stage)] = m_MusicSource.getSongCursorAdapter(this, stage_cursor, isSelection);
                break;
            default:
                break;
        }
    }

    protected void createAdapter(int stage) {
        createAdapter(stage, false);
    }

    /**
     * Returns null for a stage whose slot was never filled or was closed, which onKeyDown uses to
     * spot skipped stages.
     */
    protected MultiCursorAdapter getAdapter(int stage) {
        return m_Adapters[getModdedStageVal(stage)];
    }

    /**
     * Destroys the stage's adapter if there is one and empties the slot either way.
     */
    protected void closeAdapter(int stage) {
        int mod_stage = getModdedStageVal(stage);
        if (m_Adapters[mod_stage] != null) {
            m_Adapters[mod_stage].destroy();
        }
        m_Adapters[mod_stage] = null;
    }
    
    /**
     * Makes a stage the visible one: its cursor becomes m_ActiveCursor and the list gets a fresh
     * separated adapter when header rows apply, else the stage adapter alone. The previous
     * separated adapter is destroyed on each call.
     */
    protected void activateStage(int stage) {
        GMLog.v(TAG, "Activating Stage " + stage);
        
        m_ActiveCursor = getCursor(stage);
        
        if (m_SeparatedAdapter != null)
            m_SeparatedAdapter.destroy();

        m_SeparatedAdapter = createSeparatedListAdapter(stage);

        if (m_SeparatedAdapter != null)
            setListAdapter(m_SeparatedAdapter);
        else
            setListAdapter(getAdapter(stage));
    }

    /**
     * Decides which header rows sit above the stage's list from the top stage, the stage and the
     * toggle preferences, and returns null when there are none. Under a genre top, artists get All
     * albums and All songs and albums get All songs; under an artist top, albums get All songs; at
     * the top stage only a song list gets All songs.
     */
    protected SeparatedListAdapter createSeparatedListAdapter(int stage) {
        ArrayAdapter<String> header_adapter = new ArrayAdapter<String>(SkinManager.getInstance().getContext(), SkinUtils.getRemoteId(R.layout.header_list_item));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        if (stage != m_TopStage) {
            if (m_TopStage == GENRE_STAGE) {
                switch (stage) {
                    case ARTIST_STAGE:
                        if (prefs.getBoolean(PREF_GENRE_ALL_ALBUMS_LIST_ITEM, true))
                            header_adapter.add(getString(R.string.all_albums));

                        if (prefs.getBoolean(PREF_GENRE_ALL_SONGS_LIST_ITEM, true))
                            header_adapter.add(getString(R.string.all_songs));

                        break;
                    case ALBUM_STAGE:
                        if (prefs.getBoolean(PREF_ARTIST_ALL_SONGS_LIST_ITEM, true))
                            header_adapter.add(getString(R.string.all_songs));

                        break;
                    default:
                        break;
                }

            } else if (m_TopStage == ARTIST_STAGE) {
                if ((stage == ALBUM_STAGE) && prefs.getBoolean(PREF_ARTIST_ALL_SONGS_LIST_ITEM, true)) {
                    header_adapter.add(getString(R.string.all_songs));
                }
            }
        } else {
            if (prefs.getBoolean(PREF_SONG_ALL_SONGS_LIST_ITEM,true) &&
                    (stage == SONG_STAGE)) {
                header_adapter.add(getString(R.string.all_songs));
            }

        }

        SeparatedListAdapter adapter = null;
        if (header_adapter.getCount() > 0) {
            adapter = new SeparatedListAdapter(SkinManager.getInstance().getContext());
            adapter.addSection(SECTION_HEADER, header_adapter);
            adapter.addSection(SECTION_CONTENT, getAdapter(stage));
        }

        return adapter;
    }
    
    /**
     * Converts an absolute stage to an array slot by subtracting the top stage; results below 0 or
     * above 3 fall back to slot 0. Example: top ARTIST (1) and stage SONG (3) give slot 2.
     */
    private int getModdedStageVal(int stage) {
        int mod_stage = stage - m_TopStage;
        if (mod_stage < 0 || mod_stage > SONG_STAGE)
            mod_stage = 0;
        return mod_stage;
    }

    /**
     * Snapshots the list view's current scroll into the stage's slot, so it must run while that
     * stage's list is still shown.
     */
    protected void saveViewState(int stage) {
        m_ViewStates[getModdedStageVal(stage)] = new ListViewState(getListView());
    }

    protected void restoreViewState(int stage) {
        ListViewState view_state = m_ViewStates[getModdedStageVal(stage)];
        if (view_state != null) {
            view_state.restore(getListView());
        }
    }
    
    // ListView Item Click Listener Callback
    public void onItemClick(AdapterView<?> parent, View view, int itemPosition, long id) {

        // Handles a row tap. Header rows either play every song at a top-level song list or open
        // the All albums or All songs list with a non-selection adapter; content rows either act
        // on a song or open the next stage for the tapped item. Any exception is logged and the
        // tap is dropped.
        try {
            GMLog.d(TAG, "onItemClick()");

            int position = itemPosition;
            if (m_SeparatedAdapter != null) {
                if (m_SeparatedAdapter.getSection(itemPosition) == SECTION_HEADER) {
                    if ((m_ClickStage == SONG_STAGE) && (m_TopStage == SONG_STAGE)) {
                        handleOnPlayAll();
                        return;
                    } else {
                        String header = (String) m_SeparatedAdapter.getItem(itemPosition);
                        // Pushing the header text marks this list as header-opened for back,
                        // resetTop, sort and state restore.
                        m_SelectedHeaders.push(header);
                        Cursor header_cursor = getCursorForHeaderSelection(header);
                        // The current list's scroll is saved under the current stage before
                        // m_ClickStage jumps, so back returns to the same spot.
                        saveViewState(m_ClickStage);
                        if (getString(R.string.all_albums).equals(header))
                            m_ClickStage = ALBUM_STAGE;
                        else
                            m_ClickStage = SONG_STAGE;
                        setupCursorForClickStage(header_cursor, false);
                        return; 
                    }
                }
                // Later handlers get the position within the content section, while the cursor
                // below is still read through the list with the raw position.
                position = m_SeparatedAdapter.getPosition(itemPosition);
            } 

            // The returned cursor is positioned on the tapped row.
            Cursor selection_cursor = (Cursor) parent.getItemAtPosition(itemPosition);

            if (m_ClickStage == SONG_STAGE) {
                String title = selection_cursor.getString(selection_cursor.getColumnIndex(m_MusicSource.translateField("track_name")));
                handleOnSongItemClick(title, id, position, selection_cursor);
            } else {

                // An empty entry marks a plain row tap, keeping m_SelectedHeaders at one entry per
                // step below the top.
                m_SelectedHeaders.push("");

                // Header and cursor are built for the next stage while m_ClickStage still names
                // the tapped list; getCursorFromMusicSource also records the tapped id as the
                // selection for that step.
                setupListHeader(selection_cursor, m_ClickStage + 1);

                Cursor new_cursor = getCursorFromMusicSource(selection_cursor, m_ClickStage + 1);

                // Let's save the view state
                saveViewState(m_ClickStage);

                // Incrementing only now makes setupCursorForClickStage store the new cursor and
                // adapter in the next slot.
                m_ClickStage += 1;

                setupCursorForClickStage(new_cursor);
            }

        } catch (Exception ex) {
            GMLog.e(TAG, ex);
        }
    }

    /**
     * Reads the tapped row's _id and builds the header for it.
     */
    private void setupListHeader(Cursor selectionCursor, int stage) {
        long id = selectionCursor.getLong(selectionCursor.getColumnIndex("_id"));

        setupListHeader(id, stage);
    }
    
    /**
     * Shows an album header for a song list reached by choosing an album, and leaves the area
     * hidden for other stages. With POP_HEADER_STACK it shows the header of the stage being
     * returned to instead. Each other call first pushes the current header view, so pushes on the
     * way down pair with pops on the way back.
     */
    protected void setupListHeader(Long id, int stage) {

        m_HeaderView.setVisibility(View.GONE);
        
        // An earlier album-art menu marker no longer applies once the header is rebuilt.
        m_AlbumImageView = null;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (prefs.getBoolean(PREF_SONG_SHOW_ALBUM_INFO, true) == false)
            return;

        View new_view = null;
        final ImageView art_view;

        if (id == POP_HEADER_STACK) {

            // An empty stack leaves the header area empty and hidden.
            if (m_HeaderStack.size() > 0)
                new_view = m_HeaderStack.pop();

            m_HeaderView.removeAllViews();

            if (new_view != null)
                m_HeaderView.addView(new_view);

        } else {

            // The outgoing header is kept even when the new stage builds none, so the pop on the
            // way back restores it.
            if (m_HeaderView.getChildCount() > 0) {
                View header = m_HeaderView.getChildAt(0);     
                m_HeaderStack.push(header);
            }

            m_HeaderView.removeAllViews();

            switch(stage) {
                case SONG_STAGE:

                    // A top-level song list has no chosen album, so no album header is built
                    // there.
                    if (m_TopStage != SONG_STAGE) {

                        try {

                            new_view = SkinUtils.inflateLayout(R.layout.library_song_header, m_HeaderView, true);

                            final View final_view = new_view;

                            final TextView album_view = (TextView) SkinUtils.findViewById(new_view, R.id.library_song_header_album); 
                            final TextView artist_view = (TextView) SkinUtils.findViewById(new_view, R.id.library_song_header_artist);
                            art_view = (ImageView) SkinUtils.findViewById(new_view, R.id.library_song_header_art);
                            final TextView year_view = (TextView) SkinUtils.findViewById(new_view, R.id.library_song_header_year);

                            // Tapping the art plays, plays next or enqueues the whole album
                            // according to the on-select preference for the current playing state,
                            // then marks the album played; nothing happens while the service is
                            // unbound.
                            art_view.setOnClickListener(new View.OnClickListener() {

                                public void onClick(View v) {

                                    if (m_MusicServiceConnection != null) {
                                        MusicService theMusicService = m_MusicServiceConnection.get();
                                        if (theMusicService != null) {

                                            ArrayList<ITrack> track_list = m_MusicSource.getTrackListFromAlbumSelection(MusicNavListActivity.this, id);

                                            String action;
                                            if (theMusicService.isPlaying()) {
                                                action = m_Preferences.getString(MusicNavListActivity.PREF_SONG_ONSELECT_PLAYING, MusicNavListActivity.SONG_ONSELECT_PLAY);
                                            } else {
                                                action = m_Preferences.getString(MusicNavListActivity.PREF_SONG_ONSELECT, MusicNavListActivity.SONG_ONSELECT_PLAY);
                                            }

                                            if (action.equals(MusicNavListActivity.SONG_ONSELECT_PLAY)) {

                                                // A plain play replaces the queue with the album and
                                                // opens NowPlayingActivity when
                                                // PREF_RETURN_TO_NOW_PLAYING is set.
                                                theMusicService.play(track_list);

                                                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MusicNavListActivity.this);
                                                if (prefs.getBoolean(MusicNavListActivity.PREF_RETURN_TO_NOW_PLAYING, false)) {
                                                    ViewUtil.navigateToActivity(MusicNavListActivity.this, NowPlayingActivity.class);
                                                }

                                            } else if (action.equals(MusicNavListActivity.SONG_ONSELECT_PLAY_NEXT)) {
                                                theMusicService.playNext(track_list);
                                            } else if (action.equals(MusicNavListActivity.SONG_ONSELECT_ENQUEUE)) {
                                                theMusicService.enqueue(track_list);
                                            } else {
                                                GMLog.e(TAG, "Invalid preference for SONG_ONSELECT, doing nothing");
                                            }

                                            // The album is marked played after any branch,
                                            // including an unrecognized preference value.
                                            markAlbumPlayed(id);
                                        }
                                    }
                                }
                            });

                            // Long-press sets m_AlbumImageView before opening the menu and
                            // registers the art view only for this one opening, so
                            // onCreateContextMenu and the handlers treat the menu as acting on the
                            // shown album.
                            art_view.setOnLongClickListener(new View.OnLongClickListener() {
                                public boolean onLongClick(View v) {
                                    m_AlbumImageView = art_view;
                                    registerForContextMenu(m_AlbumImageView);
                                    openContextMenu(art_view);
                                    unregisterForContextMenu(m_AlbumImageView);
                                    return true;
                                }
                            });

                            // Album metadata and art are loaded off the UI thread; the text fields
                            // are filled first, then the artwork once one is found.
                            Thread task = new Thread(new Runnable() {

                                public void run() {
                                    try {

                                        if (m_MusicSource != null) {

                                            Cursor album_cursor = m_MusicSource.getAlbumMetadata(getApplicationContext(), id, 
                                                    new String[] { 
                                                            "album", "album_art", "albumartist", "album_year" 
                                                    }
                                                    );

                                            if (album_cursor != null) {

                                                final String album_name = album_cursor.getString(album_cursor.getColumnIndex(m_MusicSource.translateField("album")));

                                                String album_art = album_cursor.getString(album_cursor.getColumnIndex(m_MusicSource.translateField("album_art")));
                                                // An empty art path is treated as none so the lookup
                                                // below runs.
                                                if ("".equals(album_art))
                                                    album_art = null;

                                                final String artist_name = album_cursor.getString(album_cursor.getColumnIndex(m_MusicSource.translateField("albumartist")));
                                                final String year = String.format("%d", album_cursor.getInt(album_cursor.getColumnIndex(m_MusicSource.translateField("album_year"))));

                                                album_cursor.close();

                                                // Both UI updates check getParent, so a header
                                                // already removed by later navigation is not written
                                                // to.
                                                runOnUiThread(
                                                        new Runnable() {
                                                            public void run() {
                                                                if (final_view.getParent() != null) {
                                                                    album_view.setText(album_name);
                                                                    artist_view.setText(artist_name);
                                                                    year_view.setText(year);
                                                                    // The art starts cleared until a bitmap is found
                                                                    // below.
                                                                    ViewUtil.setImageBitmap(art_view, null);
                                                                }
                                                            }
                                                        }
                                                        );

                                                // An art value starting with EMB| names embedded
                                                // art; the remainder is handed to Tag to read its
                                                // thumbnail.
                                                boolean is_embedded = false;
                                                if (album_art != null)
                                                    is_embedded = album_art.startsWith("EMB|");

                                                // A missing value, or a path to a file that no
                                                // longer exists, falls back to AlbumArtFinder, which
                                                // is passed the gen_albumart_autodownload
                                                // preference.
                                                if (album_art == null || (!is_embedded && !new File(album_art).exists())) {
                                                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MusicNavListActivity.this);
                                                    album_art = AlbumArtFinder.findAlbumArt(getApplicationContext(), id, artist_name, album_name, prefs.getBoolean("gen_albumart_autodownload", false), true);
                                                }

                                                ImageCache cache = ImageCache.getInstance();
                                                Bitmap embedded_art = null;
                                                if (album_art != null && is_embedded) {
                                                    Tag tag = new Tag(album_art.substring("EMB|".length()));
                                                    embedded_art = cache.retrieveEmbeddedArtThumbnail(tag);
                                                } else if (album_art == null) {
                                                    IMusicSource load_music_source = DataManager.getInstance().getMusicSource();
                                                    if (load_music_source != null) {
                                                        ArrayList<ITrack> tracks = load_music_source.getTrackListFromAlbumSelection(MusicNavListActivity.this, id);
                                                        int tracks_size = tracks.size();
                                                        for (int i = 0; i < tracks_size; ++i) {
                                                            ITrack the_track = tracks.get(i);
                                                            if (the_track != null) {
                                                                Tag tag = new Tag(the_track.toString());
                                                                embedded_art = cache.retrieveEmbeddedArtThumbnail(tag);
                                                                break;
                                                            }
                                                        }
                                                    }
                                                }

                                                if (album_art != null || embedded_art != null) {
                                                    
                                                    // Embedded art takes precedence; otherwise the
                                                    // thumbnail is read for the art path.
                                                    final Bitmap bitmap = (embedded_art != null) ? embedded_art : cache.retrieveThumbnail(album_art);
                                                    
                                                    runOnUiThread(
                                                            new Runnable() {
                                                                public void run() {
                                                                    if (final_view.getParent() != null) {
                                                                        ViewUtil.setImageBitmap(art_view, bitmap);
                                                                        art_view.setVisibility(View.VISIBLE);
                                                                    }
                                                                }
                                                            }
                                                            );
                                                }

                                            } 

                                        } else {
                                            GMLog.e(TAG, "Music source is null");
                                        }
                                    } catch (Exception e) {
                                        GMLog.e(TAG, e);
                                    }
                                }
                            });
                            task.start();
                        } catch (Exception e) {
                            // If building the header fails, new_view is cleared so the area stays
                            // hidden.
                            GMLog.e(TAG, e);
                            new_view = null;
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        // The area is made visible only when a header view was built or popped.
        if (new_view != null)
            m_HeaderView.setVisibility(View.VISIBLE);
    }

    /**
     * Fetches the list for the stage below a selection and records that selection while clearing
     * deeper ids: choosing a genre sets m_GenreSelectionId, an artist sets m_ArtistSelectionId, an
     * album sets m_AlbumSelectionId. Those ids narrow the later queries, so stages must be opened
     * in order. Other stages return null.
     */
    private Cursor getCursorFromMusicSource(long selectionId, int stage, boolean isAlbumArtist) {
        Cursor new_cursor = null; 
        switch (stage) {
            case ARTIST_STAGE:
                new_cursor = m_MusicSource.getArtistCursor(this, selectionId);
                m_GenreSelectionId = selectionId;
                m_ArtistSelectionId = -1;
                m_AlbumSelectionId = -1;
                
                break;
            case ALBUM_STAGE:
                m_ArtistSelectionId = selectionId;
                m_AlbumSelectionId = -1;

                // Under a genre top stage with a genre chosen, albums are filtered by genre and
                // artist; otherwise by artist alone.
                if (m_TopStage == GENRE_STAGE && m_GenreSelectionId >= 0) {
                    new_cursor = m_MusicSource.getAlbumCursor(this, m_GenreSelectionId, selectionId, isAlbumArtist);
                } else {
                    new_cursor = m_MusicSource.getAlbumCursor(this, selectionId, isAlbumArtist);
                }
                
                break;
            case SONG_STAGE:
                m_AlbumSelectionId = selectionId;

                // Songs are filtered by genre, artist and album when all were chosen under a genre
                // top; otherwise the flag passed is false for an album top, for album-artist
                // browsing under an artist top, or for a genre path without an artist, and true in
                // the remaining cases.
                if (m_TopStage == GENRE_STAGE && m_GenreSelectionId >= 0 && m_ArtistSelectionId >= 0) {
                    new_cursor = m_MusicSource.getSongCursor(this, m_GenreSelectionId, m_ArtistSelectionId, selectionId);
                } else if (m_TopStage == ALBUM_STAGE ||
                        (m_TopStage == ARTIST_STAGE && m_Preferences.getBoolean("lib_artist_show_album_artists", true)) ||
                        (m_TopStage == GENRE_STAGE && m_ArtistSelectionId == -1) ) {
                    new_cursor = m_MusicSource.getSongCursor(this, selectionId, false, m_ArtistSelectionId);
                } else {
                    new_cursor = m_MusicSource.getSongCursor(this, selectionId, true, m_ArtistSelectionId);
                }
                break;
            default:
                break;
        }

        return new_cursor;
    }

    /**
     * The album-artist flag is true when the tapped row has no artist_id column; it is worked out
     * only for the album stage and is false elsewhere.
     */
    private Cursor getCursorFromMusicSource(Cursor selectionCursor, int stage) {

        long selection_id = selectionCursor.getLong(selectionCursor.getColumnIndex("_id"));

        boolean album_artist = false;
        if (stage == ALBUM_STAGE) {
            if (selectionCursor.getColumnIndex("artist_id") == -1)
                album_artist = true;
            else
                album_artist =  false;
        }

        return getCursorFromMusicSource(selection_id, stage, album_artist);
    }

    /**
     * Maps a header row to its list: under a genre top, All albums gives the genre's albums and
     * All songs gives the chosen artist's songs within the genre, or the whole genre's songs when
     * no artist is chosen; under other tops any header gives the chosen artist's songs.
     */
    protected Cursor getCursorForHeaderSelection(String header) {
        Cursor new_cursor; 
        if (m_TopStage == GENRE_STAGE) {
            if (getString(R.string.all_albums).equals(header)) {
                new_cursor = m_MusicSource.getGenreAlbumsCursor(this, m_GenreSelectionId);
            } else if (m_ArtistSelectionId >= 0) { // All songs for artists
                new_cursor = m_MusicSource.getArtistSongsCursor(this, m_GenreSelectionId, m_ArtistSelectionId);
            } else { // All songs for Genres
                new_cursor = m_MusicSource.getGenreSongsCursor(this, m_GenreSelectionId);
            }
        } else { // All songs for artists
            new_cursor = m_MusicSource.getArtistSongsCursor(this, m_ArtistSelectionId);
        }

        return new_cursor;
    }


    /**
     * Loads every library track through ProgressBarTask with a loading message, then on the UI
     * thread plays, plays next or enqueues them by the on-select preference for the current
     * playing state.
     */
    private void handleOnPlayAll() {

        GMLog.d(TAG, "handleOnPlayAll()");

        Runnable task = new Runnable() {
            public void run() {
                if (m_MusicSource != null) {

                    final ArrayList<ITrack> all_tracks = m_MusicSource.getTrackListFromAllSongs(MusicNavListActivity.this);

                    // An empty library is logged and returns before any UI work.
                    if (all_tracks.size() <= 0) {
                        GMLog.e(TAG, "No tracks found");
                        return;
                    }

                    runOnUiThread(
                            new Runnable() {
                                public void run() {

                                    if (m_MusicServiceConnection != null) {
                                        MusicService theMusicService = m_MusicServiceConnection.get();

                                        if (theMusicService != null && m_Preferences != null) {

                                            String action;
                                            if (theMusicService.isPlaying()) {
                                                action = m_Preferences.getString(MusicNavListActivity.PREF_SONG_ONSELECT_PLAYING, MusicNavListActivity.SONG_ONSELECT_PLAY);
                                            } else {
                                                action = m_Preferences.getString(MusicNavListActivity.PREF_SONG_ONSELECT, MusicNavListActivity.SONG_ONSELECT_PLAY);
                                            }

                                            if (action.equals(MusicNavListActivity.SONG_ONSELECT_PLAY)) {

                                                theMusicService.play(all_tracks);

                                                String str = String.format(getString(R.string.playing_toast), getString(R.string.all_songs));
                                                Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT).show();

                                                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MusicNavListActivity.this);
                                                if (prefs.getBoolean(MusicNavListActivity.PREF_RETURN_TO_NOW_PLAYING, false)) {
                                                    ViewUtil.navigateToActivity(MusicNavListActivity.this, NowPlayingActivity.class);
                                                }

                                            } else if (action.equals(MusicNavListActivity.SONG_ONSELECT_PLAY_NEXT)) {
                                                theMusicService.playNext(all_tracks);
                                            } else if (action.equals(MusicNavListActivity.SONG_ONSELECT_ENQUEUE)) {
                                                theMusicService.enqueue(all_tracks);
                                            } else {
                                                GMLog.e(TAG, "Invalid preference for SONG_ONSELECT, doing nothing");
                                            }

                                        } else {
                                            GMLog.w(TAG, "MusicService not found");
                                        }
                                    }
                                }
                            });

                } 
            }
        };

        ProgressBarTask progress_bar = new ProgressBarTask(this, task);
        progress_bar.setMessage(getString(R.string.loading));
        progress_bar.start();
    }
    
    /**
     * Resolves the tapped song by row id and gives up when none is found; the action then depends
     * on whether the service is already playing. Only a play action shows a toast and may open
     * NowPlayingActivity.
     */
    private void handleOnSongItemClick(String title, long id, int position, Cursor selectionCursor) {

        GMLog.d(TAG, "handleOnSongItemClick()");

        ITrack new_track = m_MusicSource.getTrack(this, id);

        if (new_track == null) {
            GMLog.e(TAG, "Cannot find valid uri for id = " + id);
            return;
        }

        MusicService theMusicService = m_MusicServiceConnection.get();

        if (theMusicService != null) {

            String action;
            if (theMusicService.isPlaying()) {
                action = m_Preferences.getString(MusicNavListActivity.PREF_SONG_ONSELECT_PLAYING, MusicNavListActivity.SONG_ONSELECT_PLAY);
            } else {
                action = m_Preferences.getString(MusicNavListActivity.PREF_SONG_ONSELECT, MusicNavListActivity.SONG_ONSELECT_PLAY);
            }

            if (action.equals(MusicNavListActivity.SONG_ONSELECT_PLAY)) {

                // At a top-level song list, or with the full-album preference off, only the tapped
                // track is played.
                if (m_TopStage != SONG_STAGE && m_Preferences.getBoolean(PREF_SONG_ONPLAY_FULLALBUM, true)) {
                    playSongWithAlbum(theMusicService, position, selectionCursor);
                } else {
                    theMusicService.play(new_track);
                }

                String str = String.format(getString(R.string.playing_toast), title);
                Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT).show();

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                if (prefs.getBoolean(PREF_RETURN_TO_NOW_PLAYING, false)) {
                    ViewUtil.navigateToActivity(this, NowPlayingActivity.class);
                }

            } else if (action.equals(MusicNavListActivity.SONG_ONSELECT_PLAY_NEXT)) {
                theMusicService.playNext(new_track);
            } else if (action.equals(MusicNavListActivity.SONG_ONSELECT_ENQUEUE)) {
                theMusicService.enqueue(new_track);
            } else {
                GMLog.e(TAG, "Invalid preference for SONG_ONSELECT, doing nothing");
            }

        } else {
            GMLog.w(TAG, "MusicService not found");
        }
    }

    /**
     * Builds a queue from every row of the current song cursor, moving that cursor from the first
     * row to the last, and starts at position. Rows whose track is not found are left out of the
     * queue, and a position past the end is clamped to the last track. Example: 10 rows with 2 not
     * found give 8 tracks, so position 9 starts at index 7.
     */
    private void playSongWithAlbum(MusicService theMusicService, int position, Cursor selectionCursor) {
        ArrayList<ITrack> tracks = new ArrayList<ITrack>();

        int id_index  = selectionCursor.getColumnIndex(m_MusicSource.translateField("_id"));

        if (selectionCursor.moveToFirst()) {

            do {
                long id = selectionCursor.getLong(id_index);

                ITrack track = m_MusicSource.getTrack(this, id);
                if (track != null) {
                    tracks.add(track);
                } 

            } while (selectionCursor.moveToNext());
        } 
        if (position >= tracks.size()) {	
            position = tracks.size()-1;
            GMLog.e(TAG, "Position is greater than track count");
        }
        theMusicService.play(tracks, position);
    }

    /**
     * Plays the menu target: the header album for the art menu, the whole list from this song
     * under the full-album preference, or otherwise the tracks behind the chosen row. Shuffle sets
     * a temporary shuffle mode before queuing, then resets the mode to 0 and randomizes the queued
     * playlist.
     */
    public void onContextPlay(int index, boolean shuffle) {
        GMLog.d(TAG, "onContextMenuPlay()");

        MusicService theMusicService = m_MusicServiceConnection.get();

        if (theMusicService != null) {

            // The temporary mode is set before any tracks are queued and undone after the
            // randomize below.
            if (shuffle)
                theMusicService.setShuffleModeTemp(1); // setting temp

            Cursor cursor = (Cursor)getAdapter(m_ClickStage).getItem(index);

            if (index == PLAY_ALBUM_POSITION && m_AlbumImageView != null) {

                ArrayList<ITrack> track_list = m_MusicSource.getTrackListFromAlbumSelection(this, m_AlbumSelectionId);

                theMusicService.play(track_list);

                markAlbumPlayed(m_AlbumSelectionId);

            } else if (m_ClickStage == SONG_STAGE && m_TopStage != SONG_STAGE && m_Preferences.getBoolean(PREF_SONG_ONPLAY_FULLALBUM, true)) {

                playSongWithAlbum(theMusicService, index, cursor);

            } else {

                ArrayList<ITrack> track_list = getTrackListFromContextMenuSelection(cursor);

                theMusicService.play(track_list);

                // Only album rows mark an album played, using the row id as the album id.
                if (m_ClickStage == ALBUM_STAGE)
                    markAlbumPlayed(getAdapter(m_ClickStage).getItemId(index));
            }

            if (shuffle) {
                MusicServiceActionHelper.setShuffleMode(this, 0); // reseting
                theMusicService.randomizePlaylist();
            }

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            if (prefs.getBoolean(PREF_RETURN_TO_NOW_PLAYING, false)) {
                ViewUtil.navigateToActivity(this, NowPlayingActivity.class);
            }
        }
    }

    /**
     * Chooses the target the same way as onContextPlay without the full-album case, but the tracks
     * go after the current one through playNext.
     */
    public void onContextEnqueueFirst(int index) {

        GMLog.d(TAG, "onContextEnqueueFirst()");

        MusicService theMusicService = m_MusicServiceConnection.get();
        if (theMusicService != null) {

            ArrayList<ITrack> track_list;

            if (index == PLAY_ALBUM_POSITION && m_AlbumImageView != null) {

                track_list = m_MusicSource.getTrackListFromAlbumSelection(this, m_AlbumSelectionId);

                markAlbumPlayed(m_AlbumSelectionId);

            } else {

                Cursor cursor = (Cursor)getAdapter(m_ClickStage).getItem(index);
                track_list = getTrackListFromContextMenuSelection(cursor);

                if (m_ClickStage == ALBUM_STAGE)
                    markAlbumPlayed(getAdapter(m_ClickStage).getItemId(index));
            }

            theMusicService.playNext(track_list);
        }
    }

    /**
     * Like onContextEnqueueFirst, but the tracks are appended to the end of the queue with
     * enqueue.
     */
    public void onContextEnqueueLast(int index) {

        GMLog.d(TAG, "onContextEnqueueLast()");

        MusicService theMusicService = m_MusicServiceConnection.get();
        if (theMusicService != null) {

            ArrayList<ITrack> track_list;

            if (index == PLAY_ALBUM_POSITION && m_AlbumImageView != null) {

                track_list = m_MusicSource.getTrackListFromAlbumSelection(this, m_AlbumSelectionId);

                markAlbumPlayed(m_AlbumSelectionId);

            } else {

                Cursor cursor = (Cursor)getAdapter(m_ClickStage).getItem(index);
                track_list = getTrackListFromContextMenuSelection(cursor);

                if (m_ClickStage == ALBUM_STAGE)
                    markAlbumPlayed(getAdapter(m_ClickStage).getItemId(index));
            }

            theMusicService.enqueue(track_list);
        }
    }

    /**
     * Opens the art chooser for the album behind the menu, the header album for the art menu or
     * the tapped row's id otherwise; it does nothing while the service is unbound.
     */
    public void onContextAlbumArt(int index) {

        GMLog.d(TAG, "onContextAlbumArt()");

        MusicService theMusicService = m_MusicServiceConnection.get();
        if (theMusicService != null) {

            long id;

            if (index == PLAY_ALBUM_POSITION && m_AlbumImageView != null) {
                id = m_AlbumSelectionId;

            } else {
                id = getAdapter(m_ClickStage).getItemId(index);
            }

            Intent image_intent = new Intent(getApplicationContext(), ImageSelectorActivity.class);
            image_intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            image_intent.putExtra("album_id", id);
            startActivity(image_intent);
        }
    }

    /**
     * The editor gets the stage as editor_type and the item id; the header art menu always edits
     * as an album.
     */
    public void onContextTagEditor(int index) {

        GMLog.d(TAG, "onContextTagEditor()");


        if (m_MusicServiceConnection.get() != null) {

            Intent editor_intent = new Intent(getApplicationContext(), TagEditorActivity.class);

            long id;

            if (index == PLAY_ALBUM_POSITION && m_AlbumImageView != null) {

                id = m_AlbumSelectionId;
                editor_intent.putExtra("editor_type", ALBUM_STAGE);

            } else {

                id = getAdapter(m_ClickStage).getItemId(index);

                editor_intent.putExtra("editor_type", m_ClickStage);

            }

            editor_intent.putExtra("item_id", id);

            startActivity(editor_intent);
        }
    }

    /**
     * Rating applies only to songs: the dialog starts at the stored rating, OK writes the new
     * value in the background, and cancel changes nothing.
     */
    private void onContextRating(int index) {

        if (m_MusicServiceConnection.get() != null) {

            if (m_ClickStage == SONG_STAGE) {

                long id = getAdapter(m_ClickStage).getItemId(index);

                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                View rating_dialog_layout = SkinUtils.inflateLayout(R.layout.rating_dialog_layout, null, false);
                final RatingBar rating_bar = (RatingBar) SkinUtils.findViewById(rating_dialog_layout, R.id.rating_bar);

                float rating = m_MusicSource.getSongRating(id);

                rating_bar.setRating(rating);

                builder.setView(rating_dialog_layout);
                builder.setTitle(getString(R.string.rating));

                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        final float rating = rating_bar.getRating();

                        Runnable task = new Runnable() {
                            public void run() {

                                // Save the rating here

                                GMMLIngest ingest = new GMMLIngest(MusicNavListActivity.this);

                                // The write runs off the UI thread with its own GMMLIngest, which
                                // is closed when done.
                                ingest.setTrackRating(id, rating);

                                ingest.close();
                            }
                        };
                        new Thread(task).start();
                    }
                });

                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                builder.create().show();
            }
        }

    }

    /**
     * The list position is stored in the helper's bundle so onRestoreInstanceState can rebuild the
     * same track list after recreation; PLAY_ALBUM_POSITION there stands for the header album.
     */
    protected void onContextAddToPlaylist(int index) {

        ArrayList<ITrack> track_list;

        if (index == PLAY_ALBUM_POSITION && m_AlbumImageView != null) {
            track_list = m_MusicSource.getTrackListFromAlbumSelection(this, m_AlbumSelectionId);
        } else {
            Cursor cursor = (Cursor)getAdapter(m_ClickStage).getItem(index);
            track_list = getTrackListFromContextMenuSelection(cursor);
        }

        Bundle bundle = new Bundle();
        bundle.putInt(BUNDLE_EXTRA_ATP_INDEX, index);

        m_AddToPlaylistHelper = new AddToPlaylistHelper(this, track_list, bundle, true);
    }


    /**
     * Takes a display name from the name column of the stage's row and deletes every track behind
     * that row; the stage's default text is empty.
     */
    public void onContextDelete(int index) {

        if (m_MusicServiceConnection.get() == null)
            return;

        Cursor cursor = (Cursor)getAdapter(m_ClickStage).getItem(index);

        final String description;
        switch(m_ClickStage) {
            case GENRE_STAGE:
                description = cursor.getString(cursor.getColumnIndex("genre"));
                break;
            case ARTIST_STAGE:
                description = cursor.getString(cursor.getColumnIndex("artist"));
                break;
            case ALBUM_STAGE:
                description = cursor.getString(cursor.getColumnIndex("album"));
                break;
            case SONG_STAGE:
                description = cursor.getString(cursor.getColumnIndex("track_name"));
                break;
            default:
                description = "";
                break;
        }

        final ArrayList<ITrack> track_list = getTrackListFromContextMenuSelection(cursor);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean no_confirm = prefs.getBoolean("browser_delete_without_confirmation", false);

        // The browser_delete_without_confirmation preference skips the dialog; otherwise deletion
        // waits for the yes button, and no does nothing.
        if (no_confirm) {
            deleteTrackList(track_list, description);
        } else {
            // shows a confirmation dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.delete));
            builder.setMessage(String.format(getString(R.string.delete_warning), description));
            final String s = description;
            builder.setPositiveButton(getString(R.string.comp_yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    deleteTrackList(track_list, s);
                }
            });

            builder.setNegativeButton(getString(R.string.comp_no), null); // do nothing
            builder.create().show();
        }

    }

    /**
     * Deletes through ProgressBarTask; on success it removes dead library links unless
     * browser_clean_after_delete is off, then refetches the list, and on failure logs and shows a
     * toast naming the item.
     */
    public void deleteTrackList(final ArrayList<ITrack> trackList, final String description) {

        Runnable task = new Runnable() {

            public void run() {

                if (MusicServiceActionHelper.deleteTrackList(m_MusicServiceConnection.get(), trackList)) {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MusicNavListActivity.this);
                    if (prefs.getBoolean("browser_clean_after_delete", true)) {
                        GMMLIngest ingest = new GMMLIngest(getApplicationContext());
                        ingest.removeDeadLinks();
                        ingest.close();
                    }

                    runOnUiThread(
                            new Runnable() {
                                public void run() {
                                    // resetTop runs on the UI thread since it replaces the list
                                    // adapter.
                                    resetTop();
                                }
                            });

                } else {
                    final String result = getString(R.string.failed_to_delete) + ": " + description;
                    GMLog.e(TAG, result);
                    runOnUiThread(
                            new Runnable() {
                                public void run() {
                                    Toast toast = Toast.makeText(MusicNavListActivity.this, result, Toast.LENGTH_SHORT);
                                    toast.show();
                                }
                            });
                }
            }
        };

        ProgressBarTask progress_bar = new ProgressBarTask(this, task);
        progress_bar.setMessage(getString(R.string.deleting));
        progress_bar.start();

    }

    /**
     * Header rows stand for a whole group: the chosen artist under an artist top, every song at a
     * top-level song list, and otherwise the chosen genre. The enqueue and add-to-playlist header
     * handlers repeat the same three-way choice.
     */
    public void onContextHeaderPlay() {

        MusicService theMusicService = m_MusicServiceConnection.get();
        if (theMusicService != null) {

            ArrayList<ITrack> track_list;

            if (m_TopStage == ARTIST_STAGE) {

                track_list = getTrackListFromArtistSelection(m_ArtistSelectionId);

            }
            else if (m_TopStage == SONG_STAGE && m_ClickStage == m_TopStage) {
                track_list = m_MusicSource.getTrackListFromAllSongs(this);
            }
            else {

                track_list = m_MusicSource.getTrackListFromGenreSelection(this, m_GenreSelectionId);

            }

            theMusicService.play(track_list);

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            if (prefs.getBoolean(PREF_RETURN_TO_NOW_PLAYING, false)) {
                ViewUtil.navigateToActivity(this, NowPlayingActivity.class);
            }
        }
    }

    /**
     * Same track choice as onContextHeaderPlay, queued after the current track with playNext.
     */
    public void onContextHeaderEnqueueFirst() {
        MusicService theMusicService = m_MusicServiceConnection.get();

        if (theMusicService != null) {

            ArrayList<ITrack> track_list;

            if (m_TopStage == ARTIST_STAGE) {

                track_list = getTrackListFromArtistSelection(m_ArtistSelectionId);

            }
            else if (m_TopStage == SONG_STAGE && m_ClickStage == m_TopStage) {
                track_list = m_MusicSource.getTrackListFromAllSongs(this);
            }
            else {

                track_list = m_MusicSource.getTrackListFromGenreSelection(this, m_GenreSelectionId);

            }

            theMusicService.playNext(track_list);
        }
    }

    /**
     * Same track choice as onContextHeaderPlay, appended to the end of the queue with enqueue.
     */
    public void onContextHeaderEnqueueLast() {
        MusicService theMusicService = m_MusicServiceConnection.get();

        if (theMusicService != null) {

            ArrayList<ITrack> track_list;

            if (m_TopStage == ARTIST_STAGE) {

                track_list = getTrackListFromArtistSelection(m_ArtistSelectionId);

            }
            else if (m_TopStage == SONG_STAGE && m_ClickStage == m_TopStage) {
                track_list = m_MusicSource.getTrackListFromAllSongs(this);
            }
            else {

                track_list = m_MusicSource.getTrackListFromGenreSelection(this, m_GenreSelectionId);

            }

            theMusicService.enqueue(track_list);
        }
    }

    /**
     * -99 marks a header-started flow, so onRestoreInstanceState calls back here with
     * startActivity false instead of looking up a row.
     */
    public void onContextHeaderAddToPlaylist(boolean startActivity) {

        ArrayList<ITrack> track_list;

        if (m_TopStage == ARTIST_STAGE) {
            track_list = getTrackListFromArtistSelection(m_ArtistSelectionId);
        }
        else if (m_TopStage == SONG_STAGE && m_ClickStage == m_TopStage) {
            track_list = m_MusicSource.getTrackListFromAllSongs(this);
        }
        else {
            track_list = m_MusicSource.getTrackListFromGenreSelection(this, m_GenreSelectionId);
        }

        Bundle bundle = new Bundle();
        bundle.putInt(BUNDLE_EXTRA_ATP_INDEX, -99);

        m_AddToPlaylistHelper = new AddToPlaylistHelper(this, track_list, bundle, startActivity);

    }

    /**
     * Turns a cursor positioned on a row into the tracks that row covers, chosen by the stage on
     * screen; an unknown stage returns null.
     */
    public ArrayList<ITrack> getTrackListFromContextMenuSelection(final Cursor positionedCursor) {

        GMLog.d(TAG, "Getting uri list from context menu selection");

        ArrayList<ITrack> track_list = null;

        switch(m_ClickStage) {
            case GENRE_STAGE:
                track_list = m_MusicSource.getTrackListFromGenreSelection(this, positionedCursor);
                break;
            case ARTIST_STAGE:
                track_list = m_MusicSource.getTrackListFromArtistSelection(this, positionedCursor);
                break;
            case ALBUM_STAGE:
                track_list = m_MusicSource.getTrackListFromAlbumSelection(this, positionedCursor);   
                break;
            case SONG_STAGE:
                track_list = m_MusicSource.getTrackListFromSongSelection(this, positionedCursor); 
                break;
            default:
                break;
        }

        return track_list;  
    }  

    /**
     * Follows the album-artist browsing preference, so the artist id is read in the same sense as
     * the artist list that produced it.
     */
    protected ArrayList<ITrack> getTrackListFromArtistSelection(final long artistSelectionId) {

        boolean albumartists = m_Preferences.getBoolean("lib_artist_show_album_artists", true);

        return m_MusicSource.getTrackListFromArtistSelection(this, artistSelectionId, albumartists);
    }

    /**
     * Closes and unmanages every open cursor and destroys every adapter from the top slot up to
     * the slot on screen, then clears the header-entry stack and pops the header view;
     * m_ClickStage is left unchanged.
     */
    protected void reset() {
        int modded_stage = getModdedStageVal(m_ClickStage);
        for (int i = 0; i <= modded_stage; ++i) {
            if (m_Cursors[i] != null) {
                stopManagingCursor(m_Cursors[i]);
                m_Cursors[i].close();
                m_Cursors[i] = null;
            }
            if (m_Adapters[i] != null) {
                m_Adapters[i].destroy();
            }
            m_Adapters[i] = null;
        }

        m_SelectedHeaders.clear();
        setupListHeader(-1L, m_TopStage);
    }

    /**
     * Refetches only the list on screen: at the top stage it falls back to reset; a list opened by
     * a row tap is queried again from the parent stage's cursor; a header-opened list is rebuilt
     * from its header text. Errors are logged.
     */
    protected void resetTop() {

        try {
            if (m_ClickStage == m_TopStage) {
                reset();
            } else if (!isHeaderSelectionCursor()) {
                // The parent list's cursor supplies the _id that opened this list.
                Cursor selection_cursor = getCursor(m_ClickStage - 1);
                Cursor new_cursor = getCursorFromMusicSource(selection_cursor, m_ClickStage);
                swapActiveCursor(new_cursor);
            } else {
                Cursor new_cursor = getCursorForHeaderSelection(m_SelectedHeaders.peek());
                closeCursor(m_ClickStage, m_ActiveCursor);
                setupCursorForClickStage(new_cursor, false);
            }
        } catch (Exception ex) {
            GMLog.e(TAG, ex);
        }
    }

    /**
     * True when the list on screen was opened by a header row, since plain row taps push an empty
     * entry.
     */
    private boolean isHeaderSelectionCursor() {
        return m_SelectedHeaders.size() != 0 && !"".equals(m_SelectedHeaders.peek());
    }

    /**
     * A null cursor keeps the current list; otherwise the old cursor is closed before the new one
     * is installed.
     */
    protected void swapActiveCursor(Cursor newCursor) {
        if (newCursor != null) {
            closeCursor(m_ClickStage, m_ActiveCursor);
            setupCursorForClickStage(newCursor);
        }
    }

    protected void setupCursorForClickStage(Cursor newCursor) {
        setupCursorForClickStage(newCursor, true);
    }

    /**
     * Stores the cursor in the click stage's slot, builds its adapter and shows it, in that order
     * since createAdapter reads the stored cursor.
     */
    protected void setupCursorForClickStage(Cursor newCursor, boolean isSelection) {
        setCursor(m_ClickStage, newCursor);
        createAdapter(m_ClickStage, isSelection);
        activateStage(m_ClickStage);
    }

    /**
     * Requeries every open cursor and notifies its adapter, then steps back out of stages whose
     * lists are missing or now empty, stopping at the first non-empty one or the top. Example: if
     * every song of the album on screen was removed, the song stage closes and the album list
     * shows again.
     */
    private void refresh() {

        int modded_stage = getModdedStageVal(m_ClickStage);

        for (int i = 0; i <= modded_stage; ++i) {
            Cursor cursor = m_Cursors[i];
            MultiCursorAdapter adapter = m_Adapters[i];

            // Slots skipped by a header jump have no cursor or adapter and are passed over.
            if (cursor == null || adapter == null)
                continue;

            m_Cursors[i].requery();
            m_Adapters[i].notifyDataSetChanged();
        }

        // step back out of stages that are no longer valid

        for (int i = modded_stage; i > 0; --i) {
            // An empty or missing adapter closes that stage's cursor and adapter, moves back one
            // stage and pops that stage's header.
            if (m_Adapters[i] == null || m_Adapters[i].isEmpty()) {
                // A missing adapter marks a skipped stage that pushed no header entry, so only a
                // stage with an adapter pops one.
                if (m_Adapters[i] != null && m_SelectedHeaders.size() > 0)
                    m_SelectedHeaders.pop();
                // m_ClickStage and i move down together, so closing m_ClickStage closes slot i.
                closeAdapter(m_ClickStage);
                if (getCursor(m_ClickStage) != null)
                    closeCursor(m_ClickStage, getCursor(m_ClickStage));
                m_ClickStage -= 1;
                setupListHeader(-1L, m_ClickStage);
                clearSelections(m_ClickStage);
            } else {
                break;
            }
        }

        activateStage(m_ClickStage);
    }

    /**
     * Flips the album-artist preference and refetches the current list directly, since the
     * preference listener does not react to that key.
     */
    private void toggleAlbumArtist(MenuItem item) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        boolean show = prefs.getBoolean("lib_artist_show_album_artists", true);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("lib_artist_show_album_artists", !show);
        editor.commit();

        resetTop();
    }

    /**
     * The album id is narrowed to int for markAlbumPlayed.
     */
    private void markAlbumPlayed(long albumId) {
        IMusicSource music_source = DataManager.getInstance().getMusicSource();
        music_source.markAlbumPlayed((int) albumId);
    }
}
