/*
 * Drives the now-playing screen: it binds to MusicService, shows the current track's metadata in
 * six configurable slots beside the album art, and offers menu and gesture actions such as sleep
 * timer, volume, rating, delete and jump-to-library. Track and playlist change listeners call
 * updateUI, which reads tags on m_TaskProcessor, posts setMetadata to the UI thread and queues the
 * album-art search on m_ImageTaskProcessor. Nearly every setting lives in the default
 * SharedPreferences, and one change listener reacts by rebuilding slots, indicators or art.
 * setupMetadataDisplay must run before any method that indexes m_MetadataTextViews or
 * m_MetadataLayouts.
 */
package prirelor.gmmp.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import prirelor.gmmp.AlbumArtTransitionDrawable;
import prirelor.gmmp.GMOptionsMenuHandler;
import prirelor.gmmp.MusicServiceActionHelper;
import prirelor.gmmp.NPGestureListener;
import prirelor.gmmp.R;
import prirelor.gmmp.audioengine.Tag;
import prirelor.gmmp.core.BackgroundManager;
import prirelor.gmmp.core.ITrack;
import prirelor.gmmp.core.MusicService;
import prirelor.gmmp.core.MusicServiceConnection;
import prirelor.gmmp.core.Playlist;
import prirelor.gmmp.core.TaskProcessor;
import prirelor.gmmp.core.Track;
import prirelor.gmmp.data.AlbumArtFinder;
import prirelor.gmmp.data.DataManager;
import prirelor.gmmp.data.ImageCache;
import prirelor.gmmp.data.cue.CUETrack;
import prirelor.gmmp.data.ingest.GMMLIngest;
import prirelor.gmmp.data.playlist.AddToPlaylistHelper;
import prirelor.gmmp.data.source.IMusicSource;
import prirelor.gmmp.skin.SkinManager;
import prirelor.gmmp.skin.SkinUtils;
import prirelor.gmmp.util.FileUtil;
import prirelor.gmmp.util.GMLog;
import prirelor.gmmp.util.StringUtil;
import prirelor.gmmp.util.ViewUtil;
import prirelor.gmmp.views.ListPreferenceDialog;
import prirelor.gmmp.views.MediaControlView;
import prirelor.gmmp.views.MultiSelectListPreference;
import prirelor.gmmp.views.ProgressBarTask;
import prirelor.gmmp.views.RatingView;
import prirelor.gmmp.views.TimeSelectView;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;

public class NowPlayingActivity extends Activity implements GMOptionsMenuHandler {
    private static final String TAG = "NowPlayingActivity";

    /**
     * Keys into the default SharedPreferences that this activity reads. Some are also written
     * here: PREF_SLEEP_TIMER by the sleep dialog, PREF_MEDIA_CONTROLS_VISIBLE by
     * setMediaControlsVisible and PREF_FULL_SCREEN_ENABLED by onToggleFullScreen.
     */
    private static final String PREF_SHOW_ALBUM_ART = "np_show_albumart";
    public static final String PREF_BACKGROUND = "np_background";
    private static final String PREF_ALBUM_ART_SCALE_TYPE = "np_albumart_scale_type";
    private static final String PREF_FONT_SIZE = "np_font_size";
    private static final String PREF_TAP_MEDIA_CONTROLS = "np_gesture_tap_media_controls";
    private static final String PREF_SLEEP_TIMER = "sleep_timer";
    private static final String PREF_LONG_PRESS_JUMP_TO_PLAYING = "np_long_press_jump_to_playing";
    private static final String PREF_USE_DEFAULT_ALBUM_COVER = "np_show_default_album_cover";

    public static final String PREF_MEDIA_CONTROLS_VISIBLE = "np_media_controls_visible";
    public static final String PREF_FULL_SCREEN_ENABLED = "np_full_screen_enabled";
    private static final String PREF_MENU_ACTIONS = "np_menu_actions";
    /**
     * Default for PREF_MENU_ACTIONS, a comma list of PREF_MENU_ACTION_* numbers. Shuffle, repeat,
     * jump to time, volume, bookmark, stop after current, sleep and delete start visible. Add to
     * playlist, jump to playing, tag editor, album art, full screen and rating start hidden.
     */
    private static final String PREF_MENU_ACTIONS_DEFAULT = "0,1,2,5,6,7,8,9";

    /**
     * Each slot key stores a DISPLAYED_METADATA_* value as a decimal string. Integer.parseInt
     * reads it in onCreate and in the preference listener. Slot N goes to index N-1 of
     * m_MetadataSlots, so the slots are shown top to bottom in that order.
     */
    public static final String PREF_METADATA_SLOT1 = "np_metadata_slot1";
    public static final String PREF_METADATA_SLOT2 = "np_metadata_slot2";
    public static final String PREF_METADATA_SLOT3 = "np_metadata_slot3";
    public static final String PREF_METADATA_SLOT4 = "np_metadata_slot4";
    public static final String PREF_METADATA_SLOT5 = "np_metadata_slot5";
    public static final String PREF_METADATA_SLOT6 = "np_metadata_slot6";

    /**
     * Custom slot templates are text with %xx% tokens that setCustomMetadata substitutes. Each
     * _ICON key stores a long that getMetadataIconId maps to an icon, defaulting to 2 (song icon)
     * in setupMetadataDisplay.
     */
    public static final String PREF_METADATA_CUSTOM1 = "np_metadata_custom1";
    public static final String PREF_METADATA_CUSTOM1_ICON = "np_metadata_custom1_icon";
    public static final String PREF_METADATA_CUSTOM2 = "np_metadata_custom2";
    public static final String PREF_METADATA_CUSTOM2_ICON = "np_metadata_custom2_icon";
    public static final String PREF_METADATA_CUSTOM3 = "np_metadata_custom3";
    public static final String PREF_METADATA_CUSTOM3_ICON = "np_metadata_custom3_icon";
    public static final String PREF_METADATA_CUSTOM4 = "np_metadata_custom4";
    public static final String PREF_METADATA_CUSTOM4_ICON = "np_metadata_custom4_icon";
    public static final String PREF_METADATA_CUSTOM5 = "np_metadata_custom5";
    public static final String PREF_METADATA_CUSTOM5_ICON = "np_metadata_custom5_icon";
    public static final String PREF_METADATA_CUSTOM6 = "np_metadata_custom6";
    public static final String PREF_METADATA_CUSTOM6_ICON = "np_metadata_custom6_icon";

    /**
     * Stored as a string. 1 shows a text prefix, 2 shows an icon, and setupMetadataDisplay hides
     * both prefix and icon for any other number. The default there is "2".
     */
    private static final String PREF_METADATA_DISPLAY_STYLE = "np_metadata_display_style";

    private static final int METADATA_DISPLAY_STYLE_TEXT = 1;
    private static final int METADATA_DISPLAY_STYLE_ICONS = 2;

    /**
     * Slot types for m_MetadataSlots. EMPTY (-1) leaves the slot without a view. RATING uses a
     * star RatingView instead of a text view. Every other value must have an entry in the table
     * built by setupMetadataDisplay, or building that slot fails.
     */
    public static final int DISPLAYED_METADATA_EMPTY = -1;
    public static final int DISPLAYED_METADATA_ARTIST = 0;
    public static final int DISPLAYED_METADATA_TRACK = 1;
    public static final int DISPLAYED_METADATA_ALBUM = 2;
    public static final int DISPLAYED_METADATA_GENRE = 3;
    public static final int DISPLAYED_METADATA_FILE = 4;
    public static final int DISPLAYED_METADATA_FOLDER = 5;
    public static final int DISPLAYED_METADATA_YEAR = 6;
    public static final int DISPLAYED_METADATA_POSITION = 7;
    public static final int DISPLAYED_METADATA_TRACKNO = 8;
    public static final int DISPLAYED_METADATA_TRACK_AND_POS = 9;
    public static final int DISPLAYED_METADATA_TRACK_AND_TRACKNO = 10;
    public static final int DISPLAYED_METADATA_QUALITY = 11;
    public static final int DISPLAYED_METADATA_ALBUMARTIST = 12;
    public static final int DISPLAYED_METADATA_DISCNO = 13;
    public static final int DISPLAYED_METADATA_NEXTTRACK = 14;
    public static final int DISPLAYED_METADATA_ARTIST_AND_TRACK = 15;
    public static final int DISPLAYED_METADATA_BLANK_LINE = 16;
    public static final int DISPLAYED_METADATA_LENGTH = 17;
    public static final int DISPLAYED_METADATA_TRACK_TITLE_NUM_AND_LENGTH = 18;
    public static final int DISPLAYED_METADATA_NEXTTRACK_FILENAME = 19;
    public static final int DISPLAYED_METADATA_COMMENT = 20;
    public static final int DISPLAYED_METADATA_RATING = 21;
    public static final int DISPLAYED_METADATA_PLAYCOUNT = 22;
    public static final int DISPLAYED_METADATA_CUSTOM1 = 23;
    public static final int DISPLAYED_METADATA_CUSTOM2 = 24;
    public static final int DISPLAYED_METADATA_CUSTOM3 = 25;
    public static final int DISPLAYED_METADATA_CUSTOM4 = 26;
    public static final int DISPLAYED_METADATA_CUSTOM5 = 27;
    public static final int DISPLAYED_METADATA_CUSTOM6 = 28;

    /**
     * Positions in the jump-to-playing dialog. onJumpToPlayingMenu passes the clicked position
     * straight to jumpToPlaying, so the order of R.array.jump_to_playing_entries must match these
     * values: artist, album artist, album, genre, folder.
     */
    private static final int JUMP_TO_PLAYING_ARTIST = 0;
    private static final int JUMP_TO_PLAYING_ALBUMARTIST = 1;
    private static final int JUMP_TO_PLAYING_ALBUM = 2;
    private static final int JUMP_TO_PLAYING_GENRE = 3;
    private static final int JUMP_TO_PLAYING_FOLDER = 4;

    /**
     * Numbers stored in the PREF_MENU_ACTIONS multi-select list. onCreateOptionsMenu hides each
     * menu item whose number is absent from the parsed set, so these values must stay in step with
     * the stored list.
     */
    private static final int PREF_MENU_ACTION_SHUFFLE = 0;
    private static final int PREF_MENU_ACTION_REPEAT = 1;
    private static final int PREF_MENU_ACTION_JUMP_TO_TIME = 2;
    private static final int PREF_MENU_ACTION_ADD_TO_PLAYLIST = 3;
    private static final int PREF_MENU_ACTION_JUMP_TO_PLAYING = 4;
    private static final int PREF_MENU_ACTION_VOLUME = 5;
    private static final int PREF_MENU_ACTION_BOOKMARK = 6;
    private static final int PREF_MENU_ACTION_STOP_AFTER_CURRENT = 7;
    private static final int PREF_MENU_ACTION_SLEEP = 8;
    private static final int PREF_MENU_ACTION_DELETE = 9;
    private static final int PREF_MENU_ACTION_TAG_EDITOR = 10;
    private static final int PREF_MENU_ACTION_SELECT_ALBUM_ART = 11;
    private static final int PREF_MENU_ACTION_TOGGLE_FULL_SCREEN = 12;
    private static final int PREF_MENU_ACTION_RATING = 13;

    /**
     * Request code for ImageSelectorActivity. onActivityResult checks it to reload the art after
     * the user picks a new image.
     */
    private static final int REQUEST_CHOOSE_IMAGE = 77;

    /**
     * Default SharedPreferences, set first in onCreate. Most helpers read through it, and the
     * change listener is registered on it.
     */
    SharedPreferences m_Preferences;

    View m_RootView;
    ImageView m_AlbumArtView;
    ImageView m_ShuffleView;
    ImageView m_RepeatView;
    MediaControlView m_MediaControls;
    TaskProcessor m_TaskProcessor;
    TaskProcessor m_ImageTaskProcessor;
    /**
     * Slot types for the six metadata rows, indexed 0 to 5. Filled in onCreate and updated one
     * entry at a time by the preference listener.
     */
    int[] m_MetadataSlots;
    /**
     * Row layout per slot index. Only slots whose type is not -1 have an entry, so callers look up
     * only rating slots, which always have one. setupMetadataDisplay rebuilds it.
     */
    Hashtable<Integer, LinearLayout> m_MetadataLayouts;
    /**
     * Exactly one entry per slot index, in order, so index i matches slot i. The entry is null for
     * empty and rating slots, which is why resetMetadata checks for null.
     */
    ArrayList<TextView> m_MetadataTextViews;
    /**
     * Copy of PREF_USE_DEFAULT_ALBUM_COVER. When true, a track without cover art shows the default
     * drawable. When false, the art view is cleared.
     */
    boolean m_UseDefaultCover;
    /**
     * Set while an add-to-playlist flow is pending, so onActivityResult and onSaveInstanceState
     * can pass results and state to it. Cleared once it reports a result as consumed.
     */
    private AddToPlaylistHelper m_AddToPlaylistHelper;

    /**
     * Binding callbacks. On connect the listeners are registered, the display is refreshed and the
     * service is handed to BackgroundManager.
     */
    protected MusicServiceConnection m_MusicServiceConnection = new MusicServiceConnection(this) {
        @Override
        public void onServiceConnected(ComponentName ClassName, IBinder Service) {
            GMLog.v(TAG, "onServiceConnected()");
            super.onServiceConnected(ClassName, Service);

            // The field is nulled in onDestroy, so a connect callback that arrives after
            // destruction does nothing.
            if (m_MusicServiceConnection != null) {
                registerMusicServiceListeners();

                ITrack track = m_MusicService.getCurrentlyPlayingTrack();

                // If no update was deferred while unbound and the service still plays the track
                // already shown (same reference), only the rating rows are made visible again.
                // Otherwise the full reload runs.
                if (!m_UIUpdateNeeded && track == m_DisplayedTrack) {
                    updateUILight();
                } else {
                    updateUI();
                }

                BackgroundManager.getInstance().setMusicService(m_MusicService);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName ClassName) {
            GMLog.v(TAG, "onServiceDisconnected()");

            // m_MusicService is the service field that the connection subclass inherits. Clearing
            // it drops the reference when the service disconnects.
            m_MusicService = null;
        }
    };

    /**
     * Set by updateUI when it runs before the service is bound. The next onServiceConnected then
     * does a full update instead of the light one.
     */
    protected boolean m_UIUpdateNeeded;
    /**
     * Track last handed to the display by updateUI. onServiceConnected compares it by reference
     * with the service's current track.
     */
    ITrack m_DisplayedTrack;
    /**
     * Turns touches over the art and controls area into gestures for NPGestureListener. It is
     * created after the listener in onCreate and nulled in onDestroy.
     */
    private GestureDetector m_GestureDetector;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle SavedInstanceState) {
        GMLog.v(TAG, "onCreate()");
        super.onCreate(SavedInstanceState);

        SkinManager sm = SkinManager.getInstance();
        sm.registerContext(this);

        m_Preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // The layout comes from the skin, so views are found through SkinUtils rather than plain
        // findViewById.
        m_RootView = SkinUtils.inflateLayout(R.layout.now_playing, null, false);

        setContentView(m_RootView);

        BackgroundManager.getInstance().setBackground(m_RootView);

        m_UIUpdateNeeded = false;

        m_AlbumArtView = (ImageView) SkinUtils.findViewById(this, R.id.now_playing_album_art);

        // GONE lets the metadata take the space. updateUI also skips the art search while this
        // preference is off.
        if (!m_Preferences.getBoolean(PREF_SHOW_ALBUM_ART, true)) {
            m_AlbumArtView.setVisibility(View.GONE);
        }

        m_UseDefaultCover = m_Preferences.getBoolean(PREF_USE_DEFAULT_ALBUM_COVER, false);

        setAlbumArtScaleType();

        // With the newer navigation style the art view gets a transparent background. Only the old
        // style uses the np_background choice.
        final boolean use_old_nav_style = m_Preferences.getBoolean("pref_ui_old_nav_style", false);
        setBackground(!use_old_nav_style);

        // Listen for passes over the album art and media controls for "gesture" operations
        LinearLayout touch_layout = (LinearLayout) SkinUtils.findViewById(this, R.id.now_playing_touch_area);
        // The touch area wraps the art and controls. Its events go to m_GestureDetector through
        // m_TouchListener.
        touch_layout.setOnTouchListener(m_TouchListener);

        // Long-press on the metadata opens the jump-to-playing menu only while this preference is
        // on. The listener re-applies it when the preference changes.
        setMetadataTouchListener(
                m_Preferences.getBoolean(PREF_LONG_PRESS_JUMP_TO_PLAYING, false));

        m_ShuffleView = (ImageView) SkinUtils.findViewById(this, R.id.now_playing_shuffle_indicator);
        m_RepeatView = (ImageView) SkinUtils.findViewById(this, R.id.now_playing_repeat_indicator);

        // The control bar is built in code and added to the placeholder layout at full width.
        m_MediaControls = new MediaControlView(this);
        LinearLayout temp = (LinearLayout) SkinUtils.findViewById(this, R.id.now_playing_media_controls);
        temp.addView(m_MediaControls, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        // Must come after m_MediaControls is created, since it sets that view's visibility.
        restoreMediaControlsVisibility();
        // Only takes effect when this activity is hosted in a parent activity; see
        // refreshFullScreenSetting.
        refreshFullScreenSetting();

        // Defaults are artist, track, album, rating, then two empty slots. A stored value that is
        // not an integer makes parseInt throw here.
        m_MetadataSlots = new int[6];
        m_MetadataSlots[0] = Integer.parseInt(m_Preferences.getString(PREF_METADATA_SLOT1, "0"));
        m_MetadataSlots[1] = Integer.parseInt(m_Preferences.getString(PREF_METADATA_SLOT2, "1"));
        m_MetadataSlots[2] = Integer.parseInt(m_Preferences.getString(PREF_METADATA_SLOT3, "2"));
        m_MetadataSlots[3] = Integer.parseInt(m_Preferences.getString(PREF_METADATA_SLOT4, "21"));
        m_MetadataSlots[4] = Integer.parseInt(m_Preferences.getString(PREF_METADATA_SLOT5, "-1"));
        m_MetadataSlots[5] = Integer.parseInt(m_Preferences.getString(PREF_METADATA_SLOT6, "-1"));

        // setupMetadataDisplay builds the rows and lists that resetMetadata reads, so it must run
        // first.
        setupMetadataDisplay();
        resetMetadata();
        updateShuffleIndicator();
        updateRepeatIndicator();

        // Two processors keep the art search apart from tag reading and image decoding, so a slow
        // art lookup is queued on its own processor.
        m_TaskProcessor = new TaskProcessor();
        m_ImageTaskProcessor = new TaskProcessor();

        Context ctx = getApplicationContext();
        // Bound through the application context with BIND_AUTO_CREATE, which creates the service
        // if it is not running. onStart also calls bindTo on the connection.
        ctx.bindService(new Intent(ctx, MusicService.class),
                m_MusicServiceConnection, Context.BIND_AUTO_CREATE);

        // The gesture listener gets the connection and the controls, and reports menu-style
        // actions back through m_OnGestureActionListener.
        NPGestureListener np_gest_list = new NPGestureListener(m_MusicServiceConnection, m_MediaControls);
        np_gest_list.setOnGestureActionListener(m_OnGestureActionListener);
        m_GestureDetector = new GestureDetector(this, np_gest_list);

        // SharedPreferences keeps change listeners only weakly, so the listener is held in a
        // field. It is unregistered in onDestroy.
        m_Preferences.registerOnSharedPreferenceChangeListener(m_PreferenceChangeListener);
    }

    @Override
    protected void onStart() {
        GMLog.v(TAG, "onStart()");
        super.onStart();
        // If the service is already bound, the listeners are registered now. Otherwise
        // registerMusicServiceListeners does nothing and onServiceConnected registers them later.
        m_MusicServiceConnection.bindTo();

        registerMusicServiceListeners();
    }

    @Override
    protected void onStop() {
        GMLog.v(TAG, "onStop()");
        super.onStop();

        // The listeners are removed before the connection is unbound.
        unregisterMusicServiceListeners();

        m_MusicServiceConnection.unbindFrom();
    }

    @Override
    protected void onPause() {
        GMLog.v(TAG, "onPause()");
        super.onPause();

        if (m_MediaControls != null) {
            // The control view has its own pause and resume handling. The null check covers calls
            // after onDestroy has released it.
            m_MediaControls.onPause();
        }
    }

    @Override
    protected void onResume() {
        GMLog.v(TAG, "onResume()");
        super.onResume();

        if (m_MediaControls != null) {
            m_MediaControls.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        GMLog.v(TAG, "onDestroy()");

        // Both workers are stopped before the views are released, since their tasks post results
        // that write to those views.
        m_TaskProcessor.shutdown();
        m_ImageTaskProcessor.shutdown();

        // After this, the touch handlers still attached to views return false because their
        // detectors are null.
        m_TouchListener = null;

        m_MediaControls.destroy();
        m_MediaControls = null;

        // Clears the art and detaches any touch listener before the view reference is dropped.
        setAlbumArtBitmap(null);
        m_AlbumArtView.setOnTouchListener(null);
        m_AlbumArtView = null;

        m_RootView = null;
        m_OnGestureActionListener = null;
        m_GestureDetector = null;
        m_MetadataGestureDetector = null;
        m_MetadataTouchListener = null;
        m_MetadataGestureListener = null;
        m_DeleteFileConfirmedListener = null;

        // The listener must be unregistered before its field is nulled, or it could not be passed
        // in.
        m_Preferences.unregisterOnSharedPreferenceChangeListener(m_PreferenceChangeListener);
        m_PreferenceChangeListener = null;

        m_OnTrackChangedListener = null;

        // Once this is null, the service callbacks and helpers that test m_MusicServiceConnection
        // for null stop doing work.
        m_MusicServiceConnection.destroy();
        m_MusicServiceConnection = null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu TheMenu) {
        // Inflates every item, then hides each one whose PREF_MENU_ACTION_* number is missing from
        // the stored list. With the default list, items 3, 4, 10, 11, 12 and 13 are hidden.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        MenuInflater mi = getMenuInflater();
        mi.inflate(R.menu.nowplaying_menu, TheMenu);

        String stored_values = prefs.getString(PREF_MENU_ACTIONS, PREF_MENU_ACTIONS_DEFAULT);
        HashSet<Integer> hs = MultiSelectListPreference.parseStoredValueToIntSet(stored_values);

        MenuItem item;

        if (!hs.contains(PREF_MENU_ACTION_SHUFFLE)) {
            item = TheMenu.findItem(R.id.menu_nowplaying_shuffle);

            if (item != null) {
                item.setVisible(false);
            }
        }

        // Repeat is shown only when both the seek-buttons preference is on and its number is
        // selected. Unlike the other items, it is set visible or hidden explicitly.
        item = TheMenu.findItem(R.id.menu_nowplaying_repeat);

        if (item != null) {
            item.setVisible(prefs.getBoolean("np_media_controls_seek_buttons", false) && hs.contains(PREF_MENU_ACTION_REPEAT));
        }

        if (!hs.contains(PREF_MENU_ACTION_JUMP_TO_TIME)) {
            item = TheMenu.findItem(R.id.menu_nowplaying_jumptotime);

            if (item != null) {
                item.setVisible(false);
            }
        }

        if (!hs.contains(PREF_MENU_ACTION_ADD_TO_PLAYLIST)) {
            item = TheMenu.findItem(R.id.menu_nowplaying_add_to_playlist);

            if (item != null) {
                item.setVisible(false);
            }
        }

        if (!hs.contains(PREF_MENU_ACTION_JUMP_TO_PLAYING)) {
            item = TheMenu.findItem(R.id.menu_nowplaying_jump_to_playing);

            if (item != null) {
                item.setVisible(false);
            }
        }

        if (!hs.contains(PREF_MENU_ACTION_VOLUME)) {
            item = TheMenu.findItem(R.id.menu_nowplaying_volume);

            if (item != null) {
                item.setVisible(false);
            }
        }

        // When selected, the bookmark item reads Unbookmark if the service reports the current
        // track as bookmarked. With no service it keeps its default title.
        item = TheMenu.findItem(R.id.menu_nowplaying_bookmark);

        if (item != null) {
            if (hs.contains(PREF_MENU_ACTION_BOOKMARK)) {
                MusicService ms = m_MusicServiceConnection.get();

                if (ms != null) {
                    if (ms.isCurrentTrackBookmarked()) {
                        item.setTitle(R.string.unbookmark);
                    }
                }
            } else {
                item.setVisible(false);
            }
        }

        if (!hs.contains(PREF_MENU_ACTION_STOP_AFTER_CURRENT)) {
            item = TheMenu.findItem(R.id.menu_nowplaying_stop_after_current);

            if (item != null) {
                item.setVisible(false);
            }
        }

        if (!hs.contains(PREF_MENU_ACTION_SLEEP)) {
            item = TheMenu.findItem(R.id.menu_nowplaying_sleep);

            if (item != null) {
                item.setVisible(false);
            }
        }

        if (!hs.contains(PREF_MENU_ACTION_DELETE)) {
            item = TheMenu.findItem(R.id.menu_nowplaying_delete);

            if (item != null) {
                item.setVisible(false);
            }
        }

        if (!hs.contains(PREF_MENU_ACTION_TAG_EDITOR)) {
            item = TheMenu.findItem(R.id.menu_nowplaying_tag_editor);

            if (item != null) {
                item.setVisible(false);
            }
        }

        if (!hs.contains(PREF_MENU_ACTION_TOGGLE_FULL_SCREEN)) {
            item = TheMenu.findItem(R.id.menu_nowplaying_toggle_full_screen);

            if (item != null) {
                item.setVisible(false);
            }
        }

        if (!hs.contains(PREF_MENU_ACTION_SELECT_ALBUM_ART)) {
            item = TheMenu.findItem(R.id.menu_nowplaying_album_art);

            if (item != null) {
                item.setVisible(false);
            }
        }

        if (!hs.contains(PREF_MENU_ACTION_RATING)) {
            item = TheMenu.findItem(R.id.menu_nowplaying_rating);

            if (item != null) {
                item.setVisible(false);
            }
        }

        // Returning true lets the menu be displayed.
        return true;
    }

    @Override
    public boolean onGMOptionsItemSelected(MenuItem Item) {
        // Sends menu ids to their handlers. Unknown ids return false so the caller can handle
        // them.
        boolean result = true;

        GMLog.v(TAG, "onOptionsItemSelected()");

        switch (Item.getItemId()) {
        case R.id.menu_nowplaying_shuffle:
            onShuffleOptionSelected();
            break;

        case R.id.menu_nowplaying_repeat:
            onRepeatOptionSelected();
            break;

        case R.id.menu_nowplaying_jumptotime:
            onJumpToTimeSelected();
            break;

        case R.id.menu_nowplaying_add_to_playlist:
            onAddToPlaylist();
            break;

        case R.id.menu_nowplaying_jump_to_playing:
            onJumpToPlayingMenu();
            break;

        case R.id.menu_nowplaying_volume:
            onVolumeSelected();
            break;

        case R.id.menu_nowplaying_bookmark:
            onBookmarkSelected();
            break;

        case R.id.menu_nowplaying_stop_after_current:
            onStopAfterCurrent();
            break;

        case R.id.menu_nowplaying_sleep:
            onSleepSelected();
            break;

        case R.id.menu_nowplaying_delete:
            onDeleteSelected();
            break;

        case R.id.menu_nowplaying_tag_editor:
            onOpenTagEditor();
            break;

        case R.id.menu_nowplaying_toggle_full_screen:
            onToggleFullScreen();
            break;

        case R.id.menu_nowplaying_album_art:
            onSelectAlbumArt();
            break;

        case R.id.menu_nowplaying_rating:
            onRatingSelected();
            break;

        default:
            result = false;
            break;
        }

        return result;
    }

    /**
     * Runs after the user confirms a deletion. The delete runs through a ProgressBarTask showing
     * the deleting message. Without a bound service nothing happens.
     */
    private ViewUtil.OnDeleteFileConfirmedListener m_DeleteFileConfirmedListener = new ViewUtil.OnDeleteFileConfirmedListener() {
        @Override
        public void onDeleteFileConfirmed(File FileToDelete) {
            final MusicService the_music_service = m_MusicServiceConnection.get();

            if (the_music_service != null) {
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        // Checked again when the task runs, since the file may already be gone.
                        // recursiveDelete also receives the service.
                        if (FileToDelete.exists()) {
                            MusicServiceActionHelper.recursiveDelete(the_music_service, FileToDelete);

                            SharedPreferences prefs =
                                    PreferenceManager.getDefaultSharedPreferences(NowPlayingActivity.this);
                            // Defaults to true. After deleting, the library is cleared of entries
                            // whose files no longer exist.
                            boolean clean = prefs.getBoolean("browser_clean_after_delete", true);

                            if (clean) {
                                GMMLIngest ingest = new GMMLIngest(NowPlayingActivity.this.getApplicationContext());
                                ingest.removeDeadLinks();
                                ingest.close();
                            }
                        }
                    }
                };

                ProgressBarTask pbt = new ProgressBarTask(NowPlayingActivity.this, task);
                pbt.setMessage(NowPlayingActivity.this.getString(R.string.deleting));
                pbt.start();
            }
        }
    };

    /**
     * Shows a list dialog bound to gen_shuffle_mode (default "0"). Saving fires the preference
     * listener, which redraws the shuffle indicator and calls updateUI.
     */
    private void onShuffleOptionSelected() {
        ListPreferenceDialog diag = new ListPreferenceDialog(
                this, "gen_shuffle_mode", "0",
                R.string.pref_gen_shuffle_mode_title,
                R.array.pref_gen_shuffle_mode_entries,
                R.array.pref_gen_shuffle_mode_values);
        diag.show();
    }

    private void onJumpToTimeSelected() {
        // Service times are in milliseconds. Integer division gives whole seconds, so 125750 ms
        // becomes 125 s, and the chosen seconds are multiplied back by 1000 for seekTo.
        MusicService ms = m_MusicServiceConnection.get();

        if (ms != null) {
            final int current_pos = (ms.getCurrentPosition()) / 1000;
            final int duration = (ms.getDuration()) / 1000;

            final TimeSelectView time_view = new TimeSelectView(SkinManager.getInstance().getContext(),
                    current_pos, duration);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.set_time));
            builder.setView(time_view);

            builder.setPositiveButton(getString(R.string.set), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface Dialog, int Item) {
                    // The service is looked up again at click time, since the dialog can outlive
                    // the binding or the activity.
                    if (m_MusicServiceConnection != null) {
                        int seconds = time_view.getTotalSeconds();
                        MusicService ms = m_MusicServiceConnection.get();

                        if (ms != null) {
                            ms.seekTo(seconds * 1000);
                        }
                    }
                }
            });

            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface Dialog, int Item) {
                }
            });

            builder.create().show();
        }
    }

    /**
     * Flips gen_repeat_enabled. The preference listener then redraws the repeat indicator and
     * calls updateUI.
     */
    private void onRepeatOptionSelected() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean repeat = prefs.getBoolean("gen_repeat_enabled", false);

        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("gen_repeat_enabled", !repeat);

        edit.commit();
    }

    private void onVolumeSelected() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View layout = SkinUtils.inflateLayout(R.layout.seek_bar_preference_layout, null, false);

        final AudioManager audio_mgr = (AudioManager) getSystemService(AUDIO_SERVICE);

        // Volume as a fraction of the music stream maximum, shown on a 0 to 100 bar. Level 7 of 15
        // is 0.4667, which shows as 46.
        float vol_setting = ((float) audio_mgr.getStreamVolume(AudioManager.STREAM_MUSIC) /
                audio_mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        builder.setTitle(R.string.volume);

        SeekBar seek_bar = (SeekBar) SkinUtils.findViewById(layout, R.id.seek_bar_preference_seek_bar);
        seek_bar.setPadding(15, 15, 15, 15);
        seek_bar.setMax(100);
        seek_bar.setProgress((int) (vol_setting * 100.0f));
        final TextView text = (TextView) SkinUtils.findViewById(layout, R.id.seek_bar_preference_text);
        String display_text = Integer.toString((int) (vol_setting * 100.0f));
        text.setText(display_text);

        seek_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each move sets the volume at once, truncated to a whole level. 50 with a maximum
                // of 15 gives 7.5, so level 7. Flags 0 means no system volume panel is shown.
                int val = progress;
                float percent = val / 100.0f;
                String display_text = Integer.toString(val);
                text.setText(display_text);

                audio_mgr.setStreamVolume(
                        AudioManager.STREAM_MUSIC,
                        (int) (audio_mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * percent), 0);
            }
        });

        builder.setView(layout);
        // OK only closes the dialog, since the volume was already applied while dragging.
        builder.setPositiveButton(getString(R.string.ok), null);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * With no bound service no dialog appears. An active timer gives a cancel prompt. Otherwise a
     * 0 to 120 minute bar starts at the saved PREF_SLEEP_TIMER, default 30.
     */
    private void onSleepSelected() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final MusicService the_music_service = m_MusicServiceConnection.get();

        if (the_music_service != null) {
            if (the_music_service.isSleepTimerActive()) {
                builder.setTitle(R.string.cancel);
                builder.setMessage(R.string.cancel_sleep_timer);

                builder.setPositiveButton(getString(R.string.comp_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MusicService music_service = m_MusicServiceConnection.get();

                        if (music_service != null) {
                            music_service.cancelSleepTimer();
                        }
                    }
                });

                builder.setNegativeButton(getString(R.string.comp_no), null);
            } else {
                final View layout = SkinUtils.inflateLayout(R.layout.seek_bar_preference_layout, null, false);
                builder.setTitle(R.string.sleep);

                // At least 1 minute is shown, even if 0 was stored.
                int sleep_timer = Math.max(1,
                        PreferenceManager.getDefaultSharedPreferences(this)
                        .getInt(PREF_SLEEP_TIMER, 30));

                final SeekBar seek_bar = (SeekBar) SkinUtils.findViewById(layout, R.id.seek_bar_preference_seek_bar);
                seek_bar.setPadding(15, 15, 15, 15);
                seek_bar.setMax(120);
                seek_bar.setProgress(sleep_timer);

                final TextView text = (TextView) SkinUtils.findViewById(layout, R.id.seek_bar_preference_text);
                String display_text = Integer.toString(sleep_timer);
                text.setText(display_text + " min");

                seek_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Position 0 shows as 1 min because saving applies the same minimum.
                        String display_text = Integer.toString(Math.max(1, progress));
                        text.setText(display_text + " min");
                    }
                });

                builder.setView(layout);
                builder.setPositiveButton(getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The chosen minutes, at least 1, are saved as the next default and passed
                        // to setSleepTimer.
                        int progress = Math.max(1, seek_bar.getProgress());

                        SharedPreferences.Editor edit =
                                PreferenceManager.getDefaultSharedPreferences(
                                        NowPlayingActivity.this).edit();
                        edit.putInt(PREF_SLEEP_TIMER, progress);
                        edit.commit();

                        MusicService music_service = m_MusicServiceConnection.get();

                        if (music_service != null) {
                            music_service.setSleepTimer(progress);
                        }
                    }
                });

                builder.setNegativeButton(getString(R.string.cancel), null);
            }

            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Offers deleting either the playing file or its whole folder. Each choice goes through
     * confirmDelete and then m_DeleteFileConfirmedListener.
     */
    private void onDeleteSelected() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final MusicService the_music_service = m_MusicServiceConnection.get();

        if (the_music_service != null) {
            builder.setTitle(R.string.delete);
            builder.setMessage(R.string.delete_file_or_folder);

            builder.setPositiveButton(R.string.delete_file, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ITrack current_track = the_music_service.getCurrentlyPlayingTrack();
                    // track.toString() is used as the file path. Tracks without a URI are ignored.
                    if (current_track != null && current_track.getUri() != null) {
                        String path = current_track.toString();
                        File current_file = new File(path);
                        confirmDelete(current_file);
                    }
                }
            });

            builder.setNeutralButton(R.string.delete_folder, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ITrack current_track = the_music_service.getCurrentlyPlayingTrack();

                    if (current_track != null && current_track.getUri() != null) {
                        String path = current_track.toString();
                        File current_file = new File(path);
                        // The folder is the parent directory of the playing file.
                        File parent_file = current_file.getParentFile();
                        confirmDelete(parent_file);
                    }
                }
            });

            builder.show();
        }
    }

    private void confirmDelete(File SelectedFile) {
        ViewUtil.showFileDeleteConfirmView(this, SelectedFile, m_DeleteFileConfirmedListener);
    }

    /**
     * toggleStopAfterCurrent returns the new state, which picks the toast text.
     */
    private void onStopAfterCurrent() {
        if (m_MusicServiceConnection != null) {
            MusicService the_music_service = m_MusicServiceConnection.get();

            if (the_music_service != null) {
                Toast toast;

                if (the_music_service.toggleStopAfterCurrent()) {
                    toast = Toast.makeText(NowPlayingActivity.this,
                            R.string.stopping_after_current_track, Toast.LENGTH_SHORT);
                } else {
                    toast = Toast.makeText(NowPlayingActivity.this,
                            R.string.stopping_after_current_track_cancel, Toast.LENGTH_SHORT);
                }

                toast.show();
            }
        }
    }

    /**
     * toggleBookmark's result picks between the saved and cleared messages.
     */
    private void onBookmarkSelected() {
        if (m_MusicServiceConnection != null) {
            MusicService ms = m_MusicServiceConnection.get();

            if (ms != null) {
                Toast toast;

                if (ms.toggleBookmark()) {
                    toast = Toast.makeText(NowPlayingActivity.this,
                            R.string.position_saved, Toast.LENGTH_SHORT);
                } else {
                    toast = Toast.makeText(NowPlayingActivity.this,
                            R.string.position_cleared, Toast.LENGTH_SHORT);
                }

                toast.show();
            }
        }
    }

    /**
     * Looks up the playing track's album_id and opens ImageSelectorActivity for it.
     * onActivityResult reloads the art when it returns RESULT_OK. Nothing opens if the song has no
     * metadata row.
     */
    private void onSelectAlbumArt() {
        if (m_MusicServiceConnection != null) {
            MusicService ms = m_MusicServiceConnection.get();

            if (ms != null) {
                ITrack track = ms.getCurrentlyPlayingTrack();

                if (track != null) {
                    IMusicSource ds = DataManager.getInstance().getMusicSource();

                    Cursor track_cursor = null;

                    try {
                        track_cursor = ds.getSongMetadata(this, track,
                                new String[] { "album_id" }, false);

                        if (track_cursor != null && track_cursor.moveToFirst()) {
                            long album_id = track_cursor.getLong(
                                    track_cursor.getColumnIndex("album_id"));

                            Intent intent = new Intent(getApplicationContext(),
                                    ImageSelectorActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                            intent.putExtra("album_id", album_id);
                            startActivityForResult(intent, REQUEST_CHOOSE_IMAGE);
                        }
                    } finally {
                        // The cursor is closed on every path, including when starting the activity
                        // throws.
                        if (track_cursor != null) {
                            track_cursor.close();
                        }
                    }
                }
            }
        }
    }

    /**
     * The current track is captured when the dialog opens, so the jump targets that track even if
     * playback moves on before the user chooses.
     */
    protected void onJumpToPlayingMenu() {
        if (m_MusicServiceConnection != null) {
            MusicService ms = m_MusicServiceConnection.get();

            if (ms != null) {
                final ITrack current_track = ms.getCurrentlyPlayingTrack();

                if (current_track != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    Resources res = getResources();

                    ArrayAdapter<String> jump_to_playing_adapter =
                            new ArrayAdapter<String>(
                                NowPlayingActivity.this,
                                android.R.layout.select_dialog_item,
                                res.getStringArray(R.array.jump_to_playing_entries));

                    builder.setTitle(getString(R.string.jump_to_playing));
                    builder.setAdapter(jump_to_playing_adapter, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface TheDialog, int Which) {
                            jumpToPlaying(current_track, Which);
                        }
                    });
                    builder.create().show();
                }
            }
        }
    }

    /**
     * A null track means the service's current track, which the direct gesture actions use.
     * Lookups run on a new thread, and each result is sent as a broadcast intent with a
     * prirelor.gmmp.action.VIEW_* action and an id extra.
     */
    private void jumpToPlaying(ITrack TheTrack, final int Which) {
        ITrack current_track;

        if (TheTrack != null) {
            current_track = TheTrack;
        } else {
            MusicService ms = m_MusicServiceConnection.get();

            if (ms != null) {
                current_track = ms.getCurrentlyPlayingTrack();
            } else {
                current_track = null;
            }
        }

        final IMusicSource source = DataManager.getInstance().getMusicSource();

        if (source != null && current_track != null) {
            final ITrack track = current_track;

            Runnable task = new Runnable() {
                @Override
                public void run() {
                    Cursor temp_cursor = null;
                    Intent intent;

                    // -1 marks an id not found. Only a found id leads to a broadcast.
                    long artist_id = -1;
                    long album_id = -1;
                    long genre_id = -1;

                    boolean success = false;
                    String track_uri = null;

                    switch (Which) {
                    case JUMP_TO_PLAYING_ALBUM:
                        temp_cursor = source.getSongMetadata(NowPlayingActivity.this, track,
                                new String[] { "album_id" }, false);

                        if (temp_cursor != null) {
                            if (temp_cursor.moveToFirst()) {
                                album_id = temp_cursor.getLong(
                                        temp_cursor.getColumnIndex(source.translateField("album_id")));
                            }

                            temp_cursor.close();
                        }

                        if (album_id != -1) {
                            intent = new Intent();
                            intent.setAction("prirelor.gmmp.action.VIEW_ALBUM");
                            intent.putExtra("album_id", album_id);
                            sendBroadcast(intent);

                            success = true;
                        }

                        break;

                    // Album artist needs two lookups: the song's album_id, then that album's
                    // albumartist_id.
                    case JUMP_TO_PLAYING_ALBUMARTIST:
                        temp_cursor = source.getSongMetadata(NowPlayingActivity.this, track,
                                new String[] { "album_id" }, false);

                        if (temp_cursor != null) {
                            if (temp_cursor.moveToFirst()) {
                                album_id = temp_cursor.getLong(
                                        temp_cursor.getColumnIndex(source.translateField("album_id")));
                            }

                            temp_cursor.close();
                        }

                        if (album_id != -1) {
                            temp_cursor = source.getAlbumMetadata(getApplicationContext(), album_id,
                                    new String[] { "albumartist_id" });

                            if (temp_cursor != null) {
                                if (temp_cursor.moveToFirst()) {
                                    artist_id = temp_cursor.getLong(
                                            temp_cursor.getColumnIndex("albumartist_id"));
                                }

                                temp_cursor.close();
                            }
                        }

                        if (artist_id != -1) {
                            intent = new Intent();
                            intent.setAction("prirelor.gmmp.action.VIEW_ARTIST");
                            intent.putExtra("albumartist_id", artist_id);
                            sendBroadcast(intent);

                            success = true;
                        }

                        break;

                    case JUMP_TO_PLAYING_ARTIST:
                        temp_cursor = source.getSongMetadata(NowPlayingActivity.this, track,
                                new String[] { "artist_id" }, true);

                        if (temp_cursor != null) {
                            if (temp_cursor.moveToFirst()) {
                                artist_id = temp_cursor.getLong(
                                        temp_cursor.getColumnIndex(source.translateField("artist_id")));
                            }

                            temp_cursor.close();
                        }

                        if (artist_id != -1) {
                            intent = new Intent();
                            intent.setAction("prirelor.gmmp.action.VIEW_ARTIST");
                            intent.putExtra("artist_id", artist_id);
                            sendBroadcast(intent);

                            success = true;
                        }

                        break;

                    case JUMP_TO_PLAYING_GENRE:
                        temp_cursor = source.getSongMetadata(NowPlayingActivity.this, track,
                                new String[] { "genre_id" }, false);

                        if (temp_cursor != null) {
                            if (temp_cursor.moveToFirst()) {
                                genre_id = temp_cursor.getLong(
                                        temp_cursor.getColumnIndex(source.translateField("genre_id")));
                            }

                            temp_cursor.close();
                        }

                        if (genre_id != -1) {
                            intent = new Intent();
                            intent.setAction("prirelor.gmmp.action.VIEW_GENRE");
                            intent.putExtra("genre_id", genre_id);
                            sendBroadcast(intent);

                            success = true;
                        }

                        break;

                    case JUMP_TO_PLAYING_FOLDER:
                        // Folder jumps send the track path itself. An empty path counts as
                        // failure.
                        track_uri = track.toString();

                        if (!"".equals(track_uri)) {
                            intent = new Intent();
                            intent.setAction("prirelor.gmmp.action.VIEW_FOLDER");

                            intent.putExtra("track_uri", track_uri);
                            sendBroadcast(intent);

                            success = true;
                        }

                        break;
                    }

                    // Failures are only logged. The user sees no message.
                    if (!success) {
                        GMLog.e(TAG, "Jump to Playing failed");
                    }
                }
            };

            new Thread(task).start();
        }
    }

    /**
     * Opens TagEditorActivity for the playing track's id, with editor_type 3.
     */
    private void onOpenTagEditor() {
        if (m_MusicServiceConnection != null) {
            MusicService ms = m_MusicServiceConnection.get();

            if (ms != null) {
                ITrack track = ms.getCurrentlyPlayingTrack();

                if (track != null) {
                    Intent editor_intent = new Intent(getApplicationContext(), TagEditorActivity.class);
                    editor_intent.putExtra("editor_type", 3);
                    editor_intent.putExtra("item_id", track.getId());

                    startActivity(editor_intent);
                }
            }
        }
    }

    /**
     * Reports every key as not handled and does not call super, so Activity's own key handling
     * does not run here.
     */
    @Override
    public boolean onKeyDown(int KeyCode, KeyEvent Event) {
        return false;
    }

    /**
     * The add-to-playlist helper gets the result first and is dropped once it consumes one.
     * Otherwise a successful image choice reloads the display.
     */
    @Override
    protected void onActivityResult(int RequestCode, int ResultCode, Intent Data) {
        super.onActivityResult(RequestCode, ResultCode, Data);
        boolean consumed = false;

        if (m_AddToPlaylistHelper != null) {
            consumed = m_AddToPlaylistHelper.onActivityResult(this, RequestCode, ResultCode, Data);

            if (consumed) {
                m_AddToPlaylistHelper = null;
            }
        }

        if (!consumed && RequestCode == REQUEST_CHOOSE_IMAGE) {
            if (ResultCode == RESULT_OK) {
                updateUI();
            }
        }
    }

    /**
     * Rebuilds the pending add-to-playlist helper from the file name it saved, so a result that
     * arrives after the activity was recreated still reaches a helper.
     */
    @Override
    protected void onRestoreInstanceState(Bundle SavedInstanceState) {
        super.onRestoreInstanceState(SavedInstanceState);

        Bundle atp_bundle = SavedInstanceState.getBundle("atp_bundle");

        if (atp_bundle != null) {
            String atp_filename = atp_bundle.getString("atp_filename");

            if (atp_filename != null) {
                m_AddToPlaylistHelper = new AddToPlaylistHelper(this, new File(atp_filename),
                        false, false, false, false);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle SavedInstanceState) {
        // Saves helper state only while a flow is pending.
        super.onSaveInstanceState(SavedInstanceState);

        if (m_AddToPlaylistHelper != null) {
            m_AddToPlaylistHelper.onSaveInstanceState(SavedInstanceState);
        }
    }

    /**
     * Stops the two service listeners from being registered twice, or unregistered when they are
     * not registered.
     */
    private boolean m_RegisteredListeners = false;

    /**
     * A track change refreshes the whole display through updateUI.
     */
    private MusicService.OnTrackChangedListener m_OnTrackChangedListener =
            new MusicService.OnTrackChangedListener() {
        @Override
        public void onTrackChanged(int TrackIndex, ITrack TheTrack) {
            GMLog.d(TAG, "Handling track change");

            updateUI();
        }
    };

    /**
     * Playlist changes are posted to the UI thread before calling updateUI.
     */
    private MusicService.OnPlaylistChangedListener m_OnPlaylistChangedListener =
            new MusicService.OnPlaylistChangedListener() {
        @Override
        public void onPlaylistChanged() {
            Runnable update = new Runnable() {
                @Override
                public void run() {
                    updateUI();
                }
            };

            runOnUiThread(update);
        }
    };

    /**
     * Both listeners need a bound service. When unbound, nothing is done and the flag stays false,
     * so onServiceConnected can register them later.
     */
    private void registerMusicServiceListeners() {
        if (m_MusicServiceConnection.get() != null && !m_RegisteredListeners) {
            registerForTrackChanges();
            registerForPlaylistChanges();
            m_RegisteredListeners = true;
        }
    }

    private void unregisterMusicServiceListeners() {
        if (m_MusicServiceConnection.get() != null && m_RegisteredListeners) {
            unregisterForPlaylistChanges();
            unregisterForTrackChanges();
            m_RegisteredListeners = false;
        }
    }

    /**
     * Callers check first, so get() is not null here.
     */
    private void registerForTrackChanges() {
        m_MusicServiceConnection.get().registerTrackChangedListener(m_OnTrackChangedListener);
    }

    private void unregisterForTrackChanges() {
        m_MusicServiceConnection.get().unregisterTrackChangedListener(m_OnTrackChangedListener);
    }

    private void registerForPlaylistChanges() {
        m_MusicServiceConnection.get().registerPlaylistChangedListener(m_OnPlaylistChangedListener);
    }

    private void unregisterForPlaylistChanges() {
        m_MusicServiceConnection.get().unregisterPlaylistChangedListener(m_OnPlaylistChangedListener);
    }

    /**
     * Used when nothing is playing: rows are emptied and the art cleared. m_LastAlbumArtUri is
     * reset so the next track's art is applied even if its path matches the old one.
     */
    private void clearUI() {
        resetMetadata();

        m_LastAlbumArtUri = null;
        setAlbumArtBitmap(null);
    }

    /**
     * Only makes the rating rows visible again. Text and art stay as they are, since the same
     * track is still displayed.
     */
    private void updateUILight() {
        for (int i = 0; i < 6; i++) {
            if (m_MetadataSlots[i] == DISPLAYED_METADATA_RATING) {
                LinearLayout metadata_layout = m_MetadataLayouts.get(i);
                RatingView rating_view =
                        (RatingView) SkinUtils.findViewById(metadata_layout, R.id.now_playing_rating_view);

                rating_view.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Full refresh. Without a service it only sets m_UIUpdateNeeded. With a track it queues a task
     * that reads the file's tags off the UI thread, posts setMetadata, and, when art is on, queues
     * loadAlbumArt on the image processor.
     */
    public void updateUI() {
        if (m_MusicServiceConnection != null) {
            GMLog.d(TAG, "Updating UI");
            MusicService music_service = m_MusicServiceConnection.get();

            if (music_service != null) {
                m_UIUpdateNeeded = false;

                final ITrack track = music_service.getCurrentlyPlayingTrack();
                m_DisplayedTrack = track;

                if (track == null) {
                    clearUI();
                } else {
                    final NowPlayingActivity activity = this;

                    Runnable task = new Runnable() {
                        @Override
                        public void run() {
                            IMusicSource source = DataManager.getInstance().getMusicSource();

                            if (source != null) {
                                Tag tag;
                                String artist;
                                String album;

                                // Tags are read from the path given by toString(). The artist and
                                // album also feed the art search.
                                tag = new Tag(track.toString());
                                artist = tag.getArtist();
                                album = tag.getAlbum();

                                File track_file = new File(track.toString());
                                final String filename = track_file.getName();
                                final String foldername = FileUtil.getFolderName(track_file);

                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        setMetadata(track, tag, filename, foldername);
                                    }
                                });

                                // With art turned off, setAlbumArt(null) clears the view through
                                // the task processor.
                                if (m_Preferences.getBoolean(PREF_SHOW_ALBUM_ART, true)) {
                                    final IMusicSource fsource = source;
                                    final String fartist = artist;
                                    final String falbum = album;
                                    final ITrack ftrack = track;

                                    Runnable image_task = new Runnable() {
                                        @Override
                                        public void run() {
                                            loadAlbumArt(fsource, fartist, falbum, ftrack);
                                        }
                                    };

                                    if (m_ImageTaskProcessor != null) {
                                        m_ImageTaskProcessor.addTask(image_task);
                                    }
                                } else {
                                    setAlbumArt(null);
                                }
                            }
                        }
                    };

                    m_TaskProcessor.addTask(task);
                }
            } else {
                m_UIUpdateNeeded = true;
            }
        }
    }

    /**
     * Runs on the image processor. It first tries the library's album_art path for the song's
     * album. If that is missing, absent on disk or starts with "EMB|", it tries the file's
     * embedded art, then AlbumArtFinder, then the default cover or a blank view.
     */
    private void loadAlbumArt(final IMusicSource Source, final String Artist,
            final String Album, final ITrack TheTrack) {
        String album_art = null;
        long album_id = -1;

        Cursor track_cursor = null;

        try {
            album_id = -1;
            track_cursor = Source.getSongMetadata(this, TheTrack,
                    new String[] { "album_id" }, false);

            if (track_cursor != null) {
                if (track_cursor.moveToFirst()) {
                    album_id = track_cursor.getLong(
                            track_cursor.getColumnIndex(Source.translateField("album_id")));
                }

                track_cursor.close();
                track_cursor = null;
            }

            album_art = null;

            if (album_id != -1) {
                track_cursor = Source.getAlbumMetadata(this, album_id,
                        new String[] { "album_art" });

                if (track_cursor != null && track_cursor.moveToFirst()) {
                    album_art = track_cursor.getString(
                            track_cursor.getColumnIndex(Source.translateField("album_art")));

                    // An empty stored path counts as no art.
                    if ("".equals(album_art)) {
                        album_art = null;
                    }
                }

                if (track_cursor != null) {
                    track_cursor.close();
                }
                track_cursor = null;
            }

            if (album_art == null || !(new File(album_art)).exists() || album_art.startsWith("EMB|")) {
                Tag tag = new Tag(TheTrack.toString(), true);
                final Bitmap art_bitmap = tag.getAlbumArt();
                tag.close();

                // Embedded art is shown directly and ends the search. m_LastAlbumArtUri is cleared
                // so a later path-based image is not skipped as unchanged.
                if (art_bitmap != null) {
                    m_LastAlbumArtUri = null;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setAlbumArtBitmap(art_bitmap);
                        }
                    });

                    return;
                }

                // Passed as true only when an album id was found.
                boolean missing_album_art = (album_id != -1);

                album_art = AlbumArtFinder.findAlbumArt(this, album_id, Artist, Album,
                        m_Preferences.getBoolean("gen_albumart_autodownload", false),
                        missing_album_art);

                if (album_art == null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (m_UseDefaultCover) {
                                setAlbumArtResource(R.drawable.default_album_cover);
                            } else {
                                setAlbumArtBitmap(null);
                            }
                        }
                    });
                }
            }

            // Skips reapplying the same path, so consecutive tracks from one album keep their
            // image without another fade. Last "a.jpg" and new "a.jpg" does nothing. A new null
            // after "a.jpg" resets to the default cover or blank.
            if (m_LastAlbumArtUri == null || !m_LastAlbumArtUri.equals(album_art)) {
                m_LastAlbumArtUri = album_art;
                final String final_album_art = album_art;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (final_album_art != null) {
                            setAlbumArt(final_album_art);
                        } else {
                            if (m_UseDefaultCover) {
                                setAlbumArtResource(R.drawable.default_album_cover);
                            } else {
                                setAlbumArtBitmap(null);
                            }
                        }
                    }
                });
            }
        } catch (Exception ex) {
            GMLog.e(TAG, ex);
        } finally {
            if (track_cursor != null) {
                track_cursor.close();
            }
        }
    }

    /**
     * null clears the image at once, and a bitmap fades in through transitionAlbumArt. Does
     * nothing once onDestroy has cleared m_AlbumArtView.
     */
    private void setAlbumArtBitmap(Bitmap Img) {
        if (m_AlbumArtView != null) {
            if (Img == null) {
                ViewUtil.setImageBitmap(m_AlbumArtView, Img);
            } else {
                Drawable d = new BitmapDrawable(Img);
                transitionAlbumArt(d);
            }
        }
    }

    /**
     * Loads the default cover through the skin and fades it in like any other art.
     */
    private void setAlbumArtResource(int ResourceId) {
        GMLog.d(TAG, "setting default album cover");
        if (m_AlbumArtView != null) {
            Drawable d = SkinUtils.getDrawable(ResourceId);
            transitionAlbumArt(d);
        }
    }

    /**
     * Builds a two-layer cross-fade from the current image to the new one over 500 ms.
     */
    private void transitionAlbumArt(Drawable AlbumArtDrawable) {
        if (AlbumArtDrawable != null) {
            Drawable dr = m_AlbumArtView.getDrawable();
            AlbumArtTransitionDrawable atd;

            if (dr != null) {
                // When the view already shows a transition, the drawable from
                // getTransitionDrawable becomes the start layer, so the new wrapper does not
                // contain the old wrapper.
                if (dr.getClass() == AlbumArtTransitionDrawable.class) {
                    dr = ((AlbumArtTransitionDrawable) dr).getTransitionDrawable();
                }
            } else {
                // With no current image, the fade starts from a transparent color.
                dr = new ColorDrawable(0);
            }

            atd = new AlbumArtTransitionDrawable(new Drawable[] {
                    dr,
                    AlbumArtDrawable });
            atd.startTransition(500);

            ViewUtil.setImageDrawable(m_AlbumArtView, atd);
        } else {
            GMLog.e(TAG, "AlbumArtDrawable == null. Most likely a memory issue");
        }
    }

    /**
     * Rating rows are made INVISIBLE, which keeps their space, and text rows are emptied. Null
     * entries for empty slots are skipped.
     */
    private void resetMetadata() {
        for (int i = 0; i < 6; i++) {
            if (m_MetadataSlots[i] == DISPLAYED_METADATA_RATING) {
                LinearLayout metadata_layout = m_MetadataLayouts.get(i);
                RatingView rv = (RatingView) SkinUtils.findViewById(metadata_layout, R.id.now_playing_rating_view);
                rv.setVisibility(View.INVISIBLE);
            } else {
                TextView text_view = m_MetadataTextViews.get(i);

                if (text_view != null) {
                    text_view.setText("");
                }
            }
        }
    }

    /**
     * Shows a new rating in every rating slot at once, before the background write finishes.
     */
    private void updateRatingMetadata(float Rating) {
        for (int i = 0; i < 6; i++) {
            if (m_MetadataSlots[i] == DISPLAYED_METADATA_RATING) {
                LinearLayout metadata_layout = m_MetadataLayouts.get(i);
                RatingView rv = (RatingView) SkinUtils.findViewById(metadata_layout, R.id.now_playing_rating_view);
                rv.setRating(Rating);
                rv.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Runs on the UI thread. Values come from the file tag for a plain Track, or from the CUE
     * entry for any other track, which is cast to CUETrack. Each slot then gets its text.
     * Next-track and custom slots finish on worker threads.
     */
    private void setMetadata(ITrack TheTrack, Tag TheTag, String Filename, String Foldername) {
        if (TheTag == null) {
            resetMetadata();
        } else {
            if (m_MusicServiceConnection != null) {
                MusicService ms = m_MusicServiceConnection.get();

                String artist;
                String album_artist;
                String trackname;
                int track_no;
                int duration;
                String comment;

                // Exact class check, so a subclass of Track would take the CUE branch.
                if (TheTrack.getClass() == Track.class) {
                    artist = TheTag.getArtist();
                    album_artist = TheTag.getAlbumArtist();
                    trackname = TheTag.getTrackName();
                    track_no = TheTag.getTrackNo();
                    duration = TheTag.getLength();
                    comment = TheTag.getComment();
                } else {
                    CUETrack cue_track = (CUETrack) TheTrack;
                    artist = cue_track.getArtist();
                    album_artist = cue_track.getCUEFile().getAlbumArtist();
                    trackname = cue_track.getTrackname();
                    track_no = cue_track.getTrackNo();
                    duration = cue_track.getDuration();

                    comment = "";
                    Tag cue_tag = cue_track.getTag();

                    if (cue_tag != null) {
                        comment = cue_tag.getComment();
                    }
                }

                // An empty or missing album artist falls back to the track artist.
                if ("".equals(album_artist) || album_artist == null) {
                    album_artist = artist;
                }

                for (int i = 0; i < 6; i++) {
                    int metadata_type = m_MetadataSlots[i];

                    switch (metadata_type) {
                    case DISPLAYED_METADATA_ARTIST:
                        m_MetadataTextViews.get(i).setText(artist);
                        break;

                    case DISPLAYED_METADATA_ALBUMARTIST:
                        m_MetadataTextViews.get(i).setText(album_artist);
                        break;

                    case DISPLAYED_METADATA_TRACK:
                        m_MetadataTextViews.get(i).setText(trackname);
                        break;

                    case DISPLAYED_METADATA_DISCNO:
                        // A missing disc number shows as empty text.
                        Integer disc_no = TheTag.getDiscNumber();
                        if (disc_no != null) {
                            m_MetadataTextViews.get(i).setText("" + TheTag.getDiscNumber());
                        } else {
                            m_MetadataTextViews.get(i).setText("");
                        }
                        break;

                    case DISPLAYED_METADATA_ALBUM:
                        m_MetadataTextViews.get(i).setText(TheTag.getAlbum());
                        break;

                    case DISPLAYED_METADATA_GENRE:
                        m_MetadataTextViews.get(i).setText(TheTag.getGenre());
                        break;

                    case DISPLAYED_METADATA_FILE:
                        m_MetadataTextViews.get(i).setText(Filename);
                        break;

                    case DISPLAYED_METADATA_FOLDER:
                        m_MetadataTextViews.get(i).setText(Foldername);
                        break;

                    case DISPLAYED_METADATA_QUALITY:
                        // Bitrate plus sample rate in whole kHz: 320 and 44100 give "320kbps
                        // 44kHz".
                        m_MetadataTextViews.get(i).setText(TheTag.getBitrate() + "kbps " +
                                TheTag.getSampleRate() / 1000 + "kHz");
                        break;

                    case DISPLAYED_METADATA_YEAR:
                        m_MetadataTextViews.get(i).setText("" + TheTag.getYear());
                        break;

                    case DISPLAYED_METADATA_COMMENT:
                        m_MetadataTextViews.get(i).setText(comment);
                        break;

                    case DISPLAYED_METADATA_POSITION:
                        if (ms != null) {
                            // Position is 1-based, so index 4 of 12 shows "5 / 12".
                            int pos = ms.getPlaylist().getIndex() + 1;
                            int total = ms.getPlaylist().size();
                            m_MetadataTextViews.get(i).setText(pos + " / " + total);
                        }

                        break;

                    case DISPLAYED_METADATA_TRACK_TITLE_NUM_AND_LENGTH:
                        m_MetadataTextViews.get(i)
                                .setText(track_no + ". " + trackname + " (" + StringUtil.toTimeString(duration) + ")");
                        break;

                    case DISPLAYED_METADATA_TRACKNO:
                        m_MetadataTextViews.get(i).setText("#" + track_no);
                        break;

                    case DISPLAYED_METADATA_TRACK_AND_POS:
                        String line = trackname;
                        if (ms != null) {
                            int pos = ms.getPlaylist().getIndex() + 1;
                            line = pos + ". " + line;
                        }
                        m_MetadataTextViews.get(i).setText(line);
                        break;

                    case DISPLAYED_METADATA_TRACK_AND_TRACKNO:
                        m_MetadataTextViews.get(i).setText(track_no + ". " + trackname);
                        break;

                    case DISPLAYED_METADATA_ARTIST_AND_TRACK:
                        m_MetadataTextViews.get(i).setText(artist + " - " + trackname);
                        break;

                    case DISPLAYED_METADATA_BLANK_LINE:
                        m_MetadataTextViews.get(i).setText("");
                        break;

                    // The next track may not be known yet, so the text is filled on its own thread
                    // after waitForNextTrack. The result is "artist - title", or empty if no next
                    // track appears.
                    case DISPLAYED_METADATA_NEXTTRACK:
                        if (ms != null) {
                            final TextView next_track_view = m_MetadataTextViews.get(i);

                            final ITrack the_next_track =
                                    ms.getNextTrack();

                            final MusicService fms = ms;

                            Runnable task = new Runnable() {
                                @Override
                                public void run()
                                {
                                    try {
                                        ITrack next_track =
                                                waitForNextTrack(the_next_track, fms, next_track_view);

                                        String text = "";

                                        if (next_track != null && next_track.getUri() != null) {
                                            if (next_track.getClass() == Track.class) {
                                                Tag next_tag = new Tag(next_track.toString());
                                                text = next_tag.getArtist() + " - " +
                                                        next_tag.getTrackName();
                                            } else {
                                                CUETrack next_cue_track = (CUETrack) next_track;
                                                text = next_cue_track.getArtist() + " - " +
                                                        next_cue_track.getTrackname();
                                            }
                                        }

                                        final String s = text;

                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                next_track_view.setText(s);
                                            }
                                        });
                                    } catch (Exception ex) {
                                        GMLog.e(TAG, ex);
                                    }
                                }
                            };

                            new Thread(task).start();
                        }

                        break;

                    // Same wait as above, but shows only the next file's name.
                    case DISPLAYED_METADATA_NEXTTRACK_FILENAME:
                        if (ms != null) {
                            final TextView next_track_view = m_MetadataTextViews.get(i);

                            final ITrack the_next_track =
                                    ms.getNextTrack();

                            final MusicService fms = ms;

                            Runnable task = new Runnable() {
                                @Override
                                public void run()
                                {
                                    try {
                                        ITrack next_track =
                                                waitForNextTrack(the_next_track, fms, next_track_view);

                                        String text = "";

                                        if (next_track != null && next_track.getUri() != null) {
                                            File next_track_file = new File(next_track.getUri().toString());
                                            text = next_track_file.getName();
                                        }

                                        final String s = text;

                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                next_track_view.setText(s);
                                            }
                                        });
                                    } catch (Exception ex) {
                                        GMLog.e(TAG, ex);
                                    }
                                }
                            };

                            new Thread(task).start();
                        }

                        break;

                    case DISPLAYED_METADATA_LENGTH:
                        m_MetadataTextViews.get(i).setText(StringUtil.toTimeString(duration));
                        break;

                    // The rating is loaded through populateRatingView and the row made visible.
                    // Without a service the row keeps its earlier state.
                    case DISPLAYED_METADATA_RATING:
                        if (ms != null) {
                            LinearLayout the_metadata_layout = m_MetadataLayouts.get(i);
                            RatingView rating_view = (RatingView) SkinUtils.findViewById(the_metadata_layout,
                                    R.id.now_playing_rating_view);

                            populateRatingView(ms, rating_view);
                            rating_view.setVisibility(View.VISIBLE);
                        }
                        break;

                    case DISPLAYED_METADATA_PLAYCOUNT:
                        if (ms != null) {
                            populatePlaycount(ms, m_MetadataTextViews.get(i));
                        }
                        break;

                    case DISPLAYED_METADATA_CUSTOM1:
                        setCustomMetadata(PREF_METADATA_CUSTOM1, ms, m_MetadataTextViews.get(i),
                                artist, album_artist, trackname, track_no, duration, comment, TheTag,
                                Filename, Foldername);
                        break;

                    case DISPLAYED_METADATA_CUSTOM2:
                        setCustomMetadata(PREF_METADATA_CUSTOM2, ms, m_MetadataTextViews.get(i),
                                artist, album_artist, trackname, track_no, duration, comment, TheTag,
                                Filename, Foldername);
                        break;

                    case DISPLAYED_METADATA_CUSTOM3:
                        setCustomMetadata(PREF_METADATA_CUSTOM3, ms, m_MetadataTextViews.get(i),
                                artist, album_artist, trackname, track_no, duration, comment, TheTag,
                                Filename, Foldername);
                        break;

                    case DISPLAYED_METADATA_CUSTOM4:
                        setCustomMetadata(PREF_METADATA_CUSTOM4, ms, m_MetadataTextViews.get(i),
                                artist, album_artist, trackname, track_no, duration, comment, TheTag,
                                Filename, Foldername);
                        break;

                    case DISPLAYED_METADATA_CUSTOM5:
                        setCustomMetadata(PREF_METADATA_CUSTOM5, ms, m_MetadataTextViews.get(i),
                                artist, album_artist, trackname, track_no, duration, comment, TheTag,
                                Filename, Foldername);
                        break;

                    case DISPLAYED_METADATA_CUSTOM6:
                        setCustomMetadata(PREF_METADATA_CUSTOM6, ms, m_MetadataTextViews.get(i),
                                artist, album_artist, trackname, track_no, duration, comment, TheTag,
                                Filename, Foldername);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Fills a custom template. Current-track tokens are replaced here, then a thread handles
     * tokens that need next-track or library lookups and sets the text. "%ar% - %tr% (%ps%/%tt%)"
     * with artist A, title T, index 2 of 10 gives "A - T (3/10)".
     */
    private void setCustomMetadata(String PrefId, final MusicService TheMusicService,
            final TextView TheTextView, String Artist, String AlbumArtist, String Trackname,
            int TrackNo, int Duration, String Comment, Tag TheTag,
            String Filename, String Foldername) {
        if (TheMusicService != null) {
            final ITrack current_track = TheMusicService.getCurrentlyPlayingTrack();
            final ITrack the_next_track = TheMusicService.getNextTrack();

            String custom_line;

            custom_line = m_Preferences.getString(PrefId, "");
            final String final_custom_line;

            try {
                // Text values are substituted literally with replace. A null value throws. The
                // catch below logs it, custom_line keeps the substitutions made before the
                // failure, and the remaining tokens stay as literal text.
                custom_line = custom_line.replace("%aa%", AlbumArtist);
                custom_line = custom_line.replace("%al%", TheTag.getAlbum());
                custom_line = custom_line.replace("%ar%", Artist);

                custom_line = custom_line.replaceAll("%br%",
                        String.valueOf(TheTag.getBitrate()));

                custom_line = custom_line.replace("%co%", Comment);

                // %dn% shows 1 when the tag has no disc number.
                custom_line = custom_line.replaceAll("%dn%",
                        TheTag.getDiscNumber() != null ? String.valueOf(TheTag.getDiscNumber()) : "1");

                custom_line = custom_line.replaceAll("%du%",
                        StringUtil.toTimeString(Duration));

                custom_line = custom_line.replace("%fl%", Foldername);
                custom_line = custom_line.replace("%ext%",
                        StringUtil.getExtension(Filename).toUpperCase());
                custom_line = custom_line.replace("%fn%", Filename);

                custom_line = custom_line.replace("%ge%", TheTag.getGenre());

                // Sample rate in whole kHz, so 48000 gives 48.
                custom_line = custom_line.replaceAll("%sr%",
                        String.valueOf(TheTag.getSampleRate() / 1000));
                custom_line = custom_line.replaceAll("%tn%", String.valueOf(TrackNo));
                custom_line = custom_line.replace("%tr%", Trackname);
                custom_line = custom_line.replaceAll("%yr%", String.valueOf(TheTag.getYear()));

                Playlist pls = TheMusicService.getPlaylist();
                // %ps% is the 1-based playlist index and %tt% the playlist length.
                custom_line = custom_line.replaceAll("%ps%",
                        String.valueOf(pls.getIndex() + 1));
                custom_line = custom_line.replaceAll("%tt%",
                        String.valueOf(pls.getPlaylist().size()));
            } catch (Exception ex) {
                GMLog.e(TAG, ex);
            }

            final_custom_line = custom_line;
            final MusicService fms = TheMusicService;

            // Next-track, rating and play-count fields need blocking lookups, so they are filled in on a worker thread
            Runnable task = new Runnable() {
                @Override
                public void run()
                {
                    try {
                        String final_final_custom_line = final_custom_line;

                        // Any "%n" prefix triggers the next-track lookup, which may wait about ten
                        // seconds.
                        if (final_final_custom_line.contains("%n")) {
                            ITrack next_track =
                                    waitForNextTrack(the_next_track, fms, TheTextView);

                            if (next_track != null) {
                                Tag next_tag;
                                String artist;
                                String album_artist;
                                String trackname;
                                int track_no;
                                int duration;

                                if (next_track.getClass() == Track.class) {
                                    next_tag = new Tag(next_track.toString());
                                    artist = next_tag.getArtist();
                                    album_artist = next_tag.getAlbumArtist();
                                    trackname = next_tag.getTrackName();
                                    track_no = next_tag.getTrackNo();
                                    duration = next_tag.getLength();
                                } else {
                                    CUETrack cue_track = (CUETrack) next_track;
                                    artist = cue_track.getArtist();
                                    album_artist = cue_track.getCUEFile().getAlbumArtist();
                                    trackname = cue_track.getTrackname();
                                    track_no = cue_track.getTrackNo();
                                    duration = cue_track.getDuration();
                                    next_tag = cue_track.getTag();
                                }

                                if ("".equals(album_artist) || album_artist == null) {
                                    album_artist = artist;
                                }

                                final_final_custom_line =
                                        final_final_custom_line.replace("%naa%", album_artist);
                                final_final_custom_line =
                                        final_final_custom_line.replace("%nal%", next_tag.getAlbum());
                                final_final_custom_line =
                                        final_final_custom_line.replace("%nar%", artist);

                                final_final_custom_line =
                                        final_final_custom_line.replaceAll("%ndu%",
                                        StringUtil.toTimeString(duration));

                                final_final_custom_line =
                                        final_final_custom_line.replace("%nge%", next_tag.getGenre());

                                final_final_custom_line =
                                        final_final_custom_line.replace("%nt%", trackname);
                                final_final_custom_line =
                                        final_final_custom_line.replaceAll("%ntn%", String.valueOf(track_no));
                                final_final_custom_line =
                                        final_final_custom_line.replaceAll("%nyr%",
                                        String.valueOf(next_tag.getYear()));

                                File next_track_file = new File(next_track.getUri().toString());
                                final_final_custom_line =
                                        final_final_custom_line.replace("%nfn%",
                                        next_track_file.getName());
                                final_final_custom_line =
                                        final_final_custom_line.replace("%next%",
                                        StringUtil.getExtension(
                                                next_track_file.getName()).toUpperCase());
                            } else {
                                // No next track, so every next-track token in this block is
                                // blanked.
                                final_final_custom_line =
                                        final_final_custom_line.replaceAll("%naa%", "");
                                final_final_custom_line =
                                        final_final_custom_line.replaceAll("%nal%", "");
                                final_final_custom_line =
                                        final_final_custom_line.replaceAll("%nar%", "");
                                final_final_custom_line =
                                        final_final_custom_line.replaceAll("%ndu%", "");
                                final_final_custom_line =
                                        final_final_custom_line.replaceAll("%nge%", "");
                                final_final_custom_line =
                                        final_final_custom_line.replaceAll("%nt%", "");
                                final_final_custom_line =
                                        final_final_custom_line.replaceAll("%ntn%", "");
                                final_final_custom_line =
                                        final_final_custom_line.replaceAll("%nyr%", "");
                                final_final_custom_line =
                                        final_final_custom_line.replaceAll("%nfn%", "");
                                final_final_custom_line =
                                        final_final_custom_line.replaceAll("%next%", "");
                            }
                        }

                        // Rating, last played and play count come from one library query for the
                        // current track.
                        if (final_final_custom_line.contains("%ra%") ||
                                final_final_custom_line.contains("%lp%") ||
                                final_final_custom_line.contains("%pc%")) {
                            if (current_track != null) {
                                IMusicSource source =
                                        DataManager.getInstance().getMusicSource();
                                Cursor temp_cursor = null;

                                try {
                                    temp_cursor = source.getSongMetadata(
                                            NowPlayingActivity.this,
                                            current_track,
                                            new String[] { "song_rating",
                                                    "track_last_played",
                                                    "playcount" });

                                    if (temp_cursor != null &&
                                            temp_cursor.moveToFirst()) {
                                        // The stored rating is halved, so 7 becomes 3.5.
                                        final float rating =
                                                (temp_cursor.getInt(
                                                    temp_cursor.getColumnIndex(source.translateField("song_rating"))) /
                                                    2.0f);

                                        final int playcount =
                                                temp_cursor.getInt(
                                                    temp_cursor.getColumnIndex(source.translateField("playcount")));

                                        final long last_played =
                                                temp_cursor.getLong(
                                                    temp_cursor.getColumnIndex(source.translateField("track_last_played")));

                                        final_final_custom_line =
                                                final_final_custom_line.replaceAll("%ra%", String.valueOf(rating));

                                        final_final_custom_line =
                                                final_final_custom_line.replaceAll("%pc%", String.valueOf(playcount));

                                        // The last-played value is taken as epoch milliseconds and
                                        // formatted with the device's date format.
                                        DateFormat date_format =
                                                android.text.format.DateFormat.getDateFormat(NowPlayingActivity.this);
                                        Date date = new Date();
                                        date.setTime(last_played);
                                        String last_played_str = date_format.format(date.getTime());

                                        final_final_custom_line =
                                                final_final_custom_line.replaceAll("%lp%", last_played_str);
                                    }
                                } finally {
                                    if (temp_cursor != null) {
                                        temp_cursor.close();
                                    }
                                }
                            }
                        }

                        // The next track's rating comes from getSongRating by id, after the same
                        // wait for the next track.
                        if (final_final_custom_line.contains("%nra%")) {
                            ITrack next_track =
                                    waitForNextTrack(the_next_track, fms, TheTextView);

                            if (next_track != null) {
                                IMusicSource source =
                                        DataManager.getInstance().getMusicSource();
                                float rating = source.getSongRating(next_track.getId());

                                final_final_custom_line =
                                        final_final_custom_line.replaceAll("%nra%", String.valueOf(rating));
                            }
                        }

                        final String text = final_final_custom_line;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                TheTextView.setText(text);
                            }
                        });
                    } catch (Exception ex) {
                        GMLog.e(TAG, ex);
                    }
                }
            };

            new Thread(task).start();
        }
    }

    /**
     * Polls up to 10 times, one second apart, clearing the row each round. Returns null if no next
     * track appears in about ten seconds. Must run off the UI thread since it sleeps.
     */
    private ITrack waitForNextTrack(ITrack NextTrack, final MusicService TheMusicService,
            final TextView MetadataTextView) throws InterruptedException {
        int limit = 10;

        ITrack next_track = NextTrack;

        // Note: can block because this will be done on its own thread
        while (next_track == null && limit-- > 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MetadataTextView.setText("");
                }
            });

            Thread.sleep(1000);

            next_track = TheMusicService.getNextTrack();
        }

        return next_track;
    }

    /**
     * Path of the art last applied, compared in loadAlbumArt to avoid reloading. null forces the
     * next path to be applied.
     */
    String m_LastAlbumArtUri;

    /**
     * Queues work on m_TaskProcessor. A path is decoded through ImageCache.retrieveImageLocal,
     * then the bitmap, or null, is set on the UI thread.
     */
    private void setAlbumArt(final String AlbumArt) {
        if (AlbumArt == null) {
            final NowPlayingActivity activity = this;
            m_TaskProcessor.addTask(new Runnable() {
                @Override
                public void run() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setAlbumArtBitmap(null);
                        }
                    });
                }
            });
        } else {
            final NowPlayingActivity activity = this;
            m_TaskProcessor.addTask(new Runnable() {
                @Override
                public void run() {
                    final Bitmap image = ImageCache.retrieveImageLocal(AlbumArt);

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setAlbumArtBitmap(image);
                        }
                    });
                }
            });
        }
    }

    /**
     * The preference holds an ImageView.ScaleType constant name, default FIT_CENTER. valueOf
     * throws for any other string.
     */
    private void setAlbumArtScaleType() {
        if (m_AlbumArtView != null) {
            String scale_type_string =
                    PreferenceManager.getDefaultSharedPreferences(this)
                    .getString(PREF_ALBUM_ART_SCALE_TYPE, "FIT_CENTER");

            ImageView.ScaleType scale_type = ImageView.ScaleType.valueOf(scale_type_string);

            m_AlbumArtView.setScaleType(scale_type);
        }
    }

    /**
     * SetToNull true gives a transparent background. Otherwise np_background picks "default"
     * (gradient) or "black", and any other value leaves no background.
     */
    private void setBackground(boolean SetToNull) {
        if (m_AlbumArtView != null) {
            String background = m_Preferences.getString(PREF_BACKGROUND, "default");

            ViewUtil.setBackgroundDrawable(m_AlbumArtView, null);

            if (!SetToNull) {
                if (background.equals("default")) {
                    ViewUtil.setBackgroundDrawable(m_AlbumArtView,
                            SkinUtils.getDrawable(R.drawable.gradient_now_playing));
                } else if (background.equals("black")) {
                    ViewUtil.setBackgroundDrawable(m_AlbumArtView,
                            new ColorDrawable(getResources().getColor(R.color.black)));
                }
            } else {
                ViewUtil.setBackgroundResource(m_AlbumArtView, android.R.color.transparent);
            }
        }
    }

    /**
     * Maps NPGestureListener actions to the same handlers the menu uses. Dialog-style actions
     * report consumed, while the direct jump actions run and return false.
     */
    NPGestureListener.OnGestureActionListener m_OnGestureActionListener = new NPGestureListener.OnGestureActionListener() {
        @Override
        public boolean onGestureAction(int GestureAction) {
            boolean consumed = false;

            switch (GestureAction) {
            case NPGestureListener.GESTURE_ACTION_OPEN_VOLUME_DIALOG:
                onVolumeSelected();
                consumed = true;
                break;

            case NPGestureListener.GESTURE_ACTION_JUMP_TO_TIME:
                onJumpToTimeSelected();
                consumed = true;
                break;

            case NPGestureListener.GESTURE_ACTION_SLEEP_TIMER:
                onSleepSelected();
                consumed = true;
                break;

            case NPGestureListener.GESTURE_ACTION_DELETE:
                onDeleteSelected();
                consumed = true;
                break;

            case NPGestureListener.GESTURE_ACTION_STOP_AFTER_CURRENT:
                onStopAfterCurrent();
                consumed = true;
                break;

            case NPGestureListener.GESTURE_ACTION_TOGGLE_FULL_SCREEN:
                onToggleFullScreen();
                consumed = true;
                break;

            case NPGestureListener.GESTURE_ACTION_SELECT_ALBUM_ART:
                onSelectAlbumArt();
                consumed = true;
                break;

            case NPGestureListener.GESTURE_ACTION_JUMP_TO_PLAYING_MENU:
                onJumpToPlayingMenu();
                consumed = true;
                break;

            case NPGestureListener.GESTURE_ACTION_TAG_EDITOR:
                onOpenTagEditor();
                consumed = true;
                break;

            case NPGestureListener.GESTURE_ACTION_ADD_TO_PLAYLIST:
                onAddToPlaylist();
                consumed = true;
                break;

            case NPGestureListener.GESTURE_ACTION_RATING:
                onRatingSelected();
                consumed = true;
                break;

            case NPGestureListener.GESTURE_ACTION_JUMP_TO_ARTIST:
                jumpToPlaying(null, JUMP_TO_PLAYING_ARTIST);
                break;

            case NPGestureListener.GESTURE_ACTION_JUMP_TO_ALBUMARTIST:
                jumpToPlaying(null, JUMP_TO_PLAYING_ALBUMARTIST);
                break;

            case NPGestureListener.GESTURE_ACTION_JUMP_TO_ALBUM:
                jumpToPlaying(null, JUMP_TO_PLAYING_ALBUM);
                break;

            case NPGestureListener.GESTURE_ACTION_JUMP_TO_GENRE:
                jumpToPlaying(null, JUMP_TO_PLAYING_GENRE);
                break;

            case NPGestureListener.GESTURE_ACTION_JUMP_TO_FOLDER:
                jumpToPlaying(null, JUMP_TO_PLAYING_FOLDER);
                break;
            }

            return consumed;
        }
    };

    /**
     * Returns false once onDestroy has cleared the detector.
     */
    private View.OnTouchListener m_TouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View V, MotionEvent Event) {
            GMLog.v(TAG, "onTouchEvent()");

            return m_GestureDetector != null ? m_GestureDetector.onTouchEvent(Event) : false;
        }
    };

    /**
     * Shows the current rating in a dialog. On OK the new rating is saved by a GMMLIngest task on
     * m_TaskProcessor and shown in the rating rows at once. The first read runs on the UI thread.
     */
    private void onRatingSelected() {
        final MusicService ms = m_MusicServiceConnection.get();

        if (ms != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View rating_dialog_layout =
                    SkinUtils.inflateLayout(R.layout.rating_dialog_layout, null, false);

            final RatingBar rating_bar = (RatingBar) SkinUtils.findViewById(rating_dialog_layout,
                    R.id.rating_bar);

            final ITrack track = ms.getCurrentlyPlayingTrack();

            if (track != null) {
                IMusicSource source = DataManager.getInstance().getMusicSource();
                float rating = source.getSongRating(track.getId());

                rating_bar.setRating(rating);

                builder.setView(rating_dialog_layout);
                builder.setTitle(getString(R.string.rating));
                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface Dialog, int Item) {
                        final float rating = rating_bar.getRating();
                        final long track_id = track.getId();

                        Runnable task = new Runnable() {
                            @Override
                            public void run() {
                                GMMLIngest ingest = new GMMLIngest(NowPlayingActivity.this);
                                ingest.setTrackRating(track_id, rating);
                                ingest.close();
                            }
                        };

                        m_TaskProcessor.addTask(task);

                        updateRatingMetadata(rating);
                    }
                });

                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface Dialog, int Item) {
                    }
                });

                builder.create().show();
            } else {
                GMLog.e(TAG, "Cannot rate null track");
            }
        }
    }

    /**
     * Tapping a rating row opens the rating dialog. The stars use the same size params as the
     * metadata icons.
     */
    private void setupRatingView(RatingView TheRatingView, LinearLayout.LayoutParams TheLayoutParams) {
        TheRatingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRatingSelected();
            }
        });

        TheRatingView.setStarLayoutParams(TheLayoutParams);
    }

    /**
     * Reads the rating by track id and posts it to the view. With no track the view is unchanged.
     */
    private void populateRatingView(final MusicService TheMusicService,
            final RatingView TheRatingView) {
        final ITrack track = TheMusicService.getCurrentlyPlayingTrack();

        if (track != null) {
            IMusicSource source = DataManager.getInstance().getMusicSource();
            final float rating = source.getSongRating(track.getId());

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TheRatingView.setRating(rating);
                }
            });
        }
    }

    /**
     * Reads the play count by track id and posts it as text. With no track the view is unchanged.
     */
    private void populatePlaycount(final MusicService TheMusicService,
            final TextView TheTextView) {
        final ITrack track = TheMusicService.getCurrentlyPlayingTrack();

        if (track != null) {
            IMusicSource source = DataManager.getInstance().getMusicSource();
            final String playcount = "" + source.getPlaycount(track.getId());

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TheTextView.setText(playcount);
                }
            });
        }
    }

    /**
     * Prefix text and icon resource id for one slot type. Drawable -1 means no icon.
     */
    private static class MetadataViewInfo {
        public MetadataViewInfo(String Prefix, int Drawable) {
            this.Prefix = Prefix;
            this.Drawable = Drawable;
        }

        public String Prefix;
        public int Drawable;
    }

    /**
     * Maps a stored custom-icon choice 0 to 5 to artist, album, song, genre, file or folder. Any
     * other value gives 0.
     */
    private static int getMetadataIconId(long Selection) {
        int id = 0;

        switch ((int) Selection) {
        case 0:
            id = R.drawable.artist_icon;
            break;

        case 1:
            id = R.drawable.album_icon;
            break;

        case 2:
            id = R.drawable.song_icon;
            break;

        case 3:
            id = R.drawable.genre_icon;
            break;

        case 4:
            id = R.drawable.file_icon;
            break;

        case 5:
            id = R.drawable.folder_icon;
            break;
        }

        return id;
    }

    /**
     * Reacts to settings changes while the screen exists. Slot, font, style and custom changes set
     * redo_metadata_slots, which rebuilds the rows and reloads. Other keys update one part.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener m_PreferenceChangeListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            boolean redo_metadata_slots = false;

            // Same defaults as onCreate, so a slot gets the same type whichever path reads it.
            if (key.equals(PREF_METADATA_SLOT1)) {
                m_MetadataSlots[0] = Integer.parseInt(sharedPreferences.getString(PREF_METADATA_SLOT1, "0"));
                redo_metadata_slots = true;
            } else if (key.equals(PREF_METADATA_SLOT2)) {
                m_MetadataSlots[1] = Integer.parseInt(sharedPreferences.getString(PREF_METADATA_SLOT2, "1"));
                redo_metadata_slots = true;
            } else if (key.equals(PREF_METADATA_SLOT3)) {
                m_MetadataSlots[2] = Integer.parseInt(sharedPreferences.getString(PREF_METADATA_SLOT3, "2"));
                redo_metadata_slots = true;
            } else if (key.equals(PREF_METADATA_SLOT4)) {
                m_MetadataSlots[3] = Integer.parseInt(sharedPreferences.getString(PREF_METADATA_SLOT4, "21"));
                redo_metadata_slots = true;
            } else if (key.equals(PREF_METADATA_SLOT5)) {
                m_MetadataSlots[4] = Integer.parseInt(sharedPreferences.getString(PREF_METADATA_SLOT5, "-1"));
                redo_metadata_slots = true;
            } else if (key.equals(PREF_METADATA_SLOT6)) {
                m_MetadataSlots[5] = Integer.parseInt(sharedPreferences.getString(PREF_METADATA_SLOT6, "-1"));
                redo_metadata_slots = true;
            } else if (key.equals(PREF_ALBUM_ART_SCALE_TYPE)) {
                setAlbumArtScaleType();
            } else if (key.equals(PREF_BACKGROUND)) {
                // The value passed is true unless the old navigation style is on, as in onCreate.
                boolean use_old_nav_style = !sharedPreferences.getBoolean("pref_ui_old_nav_style", false);
                setBackground(use_old_nav_style);
            } else if (key.equals(PREF_TAP_MEDIA_CONTROLS)) {
                boolean tap_media_controls =
                        sharedPreferences.getBoolean(PREF_TAP_MEDIA_CONTROLS, true);

                // Turning tap-to-toggle off forces the controls visible and stores that.
                if (!tap_media_controls) {
                    setMediaControlsVisible(true);
                }
            } else if (key.equals("gen_shuffle_mode")) {
                updateShuffleIndicator();
                updateUI();
            } else if (key.equals("gen_repeat_enabled")) {
                updateRepeatIndicator();
                updateUI();
            } else if (key.equals("np_show_albumart")) {
                // Clearing the remembered art path makes the next load apply its image even if the
                // path is unchanged.
                m_LastAlbumArtUri = null;

                if (m_AlbumArtView != null) {
                    if (sharedPreferences.getBoolean(PREF_SHOW_ALBUM_ART, true)) {
                        m_AlbumArtView.setVisibility(View.VISIBLE);
                    } else {
                        m_AlbumArtView.setVisibility(View.GONE);
                    }
                }
            } else if (key.equals(PREF_FONT_SIZE)) {
                redo_metadata_slots = true;
            } else if (key.equals(PREF_METADATA_DISPLAY_STYLE)) {
                redo_metadata_slots = true;
            } else if (key.equals(PREF_METADATA_CUSTOM1) ||
                    key.equals(PREF_METADATA_CUSTOM2) ||
                    key.equals(PREF_METADATA_CUSTOM3) ||
                    key.equals(PREF_METADATA_CUSTOM4) ||
                    key.equals(PREF_METADATA_CUSTOM5) ||
                    key.equals(PREF_METADATA_CUSTOM6)) {
                redo_metadata_slots = true;
            } else if (key.equals(PREF_METADATA_CUSTOM1_ICON) ||
                    key.equals(PREF_METADATA_CUSTOM2_ICON) ||
                    key.equals(PREF_METADATA_CUSTOM3_ICON) ||
                    key.equals(PREF_METADATA_CUSTOM4_ICON) ||
                    key.equals(PREF_METADATA_CUSTOM5_ICON) ||
                    key.equals(PREF_METADATA_CUSTOM6_ICON)) {
                redo_metadata_slots = true;
            } else if (key.equals(PREF_USE_DEFAULT_ALBUM_COVER)) {
                m_UseDefaultCover = m_Preferences.getBoolean(PREF_USE_DEFAULT_ALBUM_COVER, false);
                updateUI();
            } else if (key.equals(PREF_LONG_PRESS_JUMP_TO_PLAYING)) {
                setMetadataTouchListener(
                        m_Preferences.getBoolean(PREF_LONG_PRESS_JUMP_TO_PLAYING, false));
            }

            if (redo_metadata_slots) {
                setupMetadataDisplay();
                updateUI();
            }
        }
    };

    /**
     * Rebuilds all rows from m_MetadataSlots, the display style (default 2, icons) and the font
     * size (default 16). Icons are font_size times density pixels wide, so 16 at density 2.0 gives
     * 32.
     */
    private void setupMetadataDisplay() {
        int display_style =
                Integer.parseInt(m_Preferences.getString(PREF_METADATA_DISPLAY_STYLE, "2"));
        float font_size = Float.parseFloat(m_Preferences.getString(PREF_FONT_SIZE, "16"));

        LinearLayout metadata_root = (LinearLayout) SkinUtils.findViewById(this,
                R.id.now_playing_metadata_root);

        // Old rows are removed and both slot collections recreated, so no old view stays
        // referenced.
        metadata_root.removeAllViews();

        float scale = getResources().getDisplayMetrics().density;

        LinearLayout.LayoutParams metadata_layout_params = new LinearLayout.LayoutParams(
                (int) (font_size * scale),
                LinearLayout.LayoutParams.MATCH_PARENT);

        m_MetadataTextViews = new ArrayList<TextView>();

        // Prefix label and icon for each slot type. A type missing here would leave view_info null
        // below.
        Hashtable<Integer, MetadataViewInfo> metadata_info =
                new Hashtable<Integer, NowPlayingActivity.MetadataViewInfo>();

        metadata_info.put(DISPLAYED_METADATA_ARTIST, new MetadataViewInfo(
                getString(R.string.artist) + ":",
                SkinUtils.getRemoteId(R.drawable.artist_icon)));

        metadata_info.put(DISPLAYED_METADATA_ALBUM, new MetadataViewInfo(
                getString(R.string.album) + ":",
                SkinUtils.getRemoteId(R.drawable.album_icon)));

        metadata_info.put(DISPLAYED_METADATA_TRACK, new MetadataViewInfo(
                getString(R.string.track) + ":",
                SkinUtils.getRemoteId(R.drawable.song_icon)));

        metadata_info.put(DISPLAYED_METADATA_GENRE, new MetadataViewInfo(
                getString(R.string.genre) + ":",
                SkinUtils.getRemoteId(R.drawable.genre_icon)));

        metadata_info.put(DISPLAYED_METADATA_FILE, new MetadataViewInfo(
                getString(R.string.file) + ":",
                SkinUtils.getRemoteId(R.drawable.file_icon)));

        metadata_info.put(DISPLAYED_METADATA_FOLDER, new MetadataViewInfo(
                getString(R.string.folder) + ":",
                SkinUtils.getRemoteId(R.drawable.folder_icon)));

        metadata_info.put(DISPLAYED_METADATA_YEAR, new MetadataViewInfo(
                getString(R.string.year) + ":",
                SkinUtils.getRemoteId(R.drawable.album_icon)));

        metadata_info.put(DISPLAYED_METADATA_POSITION, new MetadataViewInfo(
                getString(R.string.pos) + ":",
                SkinUtils.getRemoteId(R.drawable.song_icon)));

        metadata_info.put(DISPLAYED_METADATA_TRACKNO, new MetadataViewInfo(
                getString(R.string.track_number) + ":",
                SkinUtils.getRemoteId(R.drawable.song_icon)));

        metadata_info.put(DISPLAYED_METADATA_TRACK_AND_POS, new MetadataViewInfo(
                getString(R.string.track) + ":",
                SkinUtils.getRemoteId(R.drawable.song_icon)));

        metadata_info.put(DISPLAYED_METADATA_TRACK_AND_TRACKNO, new MetadataViewInfo(
                getString(R.string.track) + ":",
                SkinUtils.getRemoteId(R.drawable.song_icon)));

        metadata_info.put(DISPLAYED_METADATA_QUALITY, new MetadataViewInfo(
                getString(R.string.quality) + ":",
                SkinUtils.getRemoteId(R.drawable.file_icon)));

        metadata_info.put(DISPLAYED_METADATA_ALBUMARTIST, new MetadataViewInfo(
                getString(R.string.albumartist) + ":",
                SkinUtils.getRemoteId(R.drawable.artist_icon)));

        metadata_info.put(DISPLAYED_METADATA_DISCNO, new MetadataViewInfo(
                getString(R.string.disc) + ":",
                SkinUtils.getRemoteId(R.drawable.album_icon)));

        metadata_info.put(DISPLAYED_METADATA_NEXTTRACK, new MetadataViewInfo(
                getString(R.string.next) + ":",
                SkinUtils.getRemoteId(R.drawable.song_icon)));

        metadata_info.put(DISPLAYED_METADATA_ARTIST_AND_TRACK, new MetadataViewInfo(
                getString(R.string.track) + ":",
                SkinUtils.getRemoteId(R.drawable.song_icon)));

        metadata_info.put(DISPLAYED_METADATA_BLANK_LINE, new MetadataViewInfo(
                "", -1));

        metadata_info.put(DISPLAYED_METADATA_LENGTH, new MetadataViewInfo(
                getString(R.string.length) + ":",
                SkinUtils.getRemoteId(R.drawable.song_icon)));

        metadata_info.put(DISPLAYED_METADATA_TRACK_TITLE_NUM_AND_LENGTH, new MetadataViewInfo(
                getString(R.string.track) + ":",
                SkinUtils.getRemoteId(R.drawable.song_icon)));

        metadata_info.put(DISPLAYED_METADATA_NEXTTRACK_FILENAME, new MetadataViewInfo(
                getString(R.string.next) + ":",
                SkinUtils.getRemoteId(R.drawable.song_icon)));

        metadata_info.put(DISPLAYED_METADATA_COMMENT, new MetadataViewInfo(
                getString(R.string.comment) + ":",
                SkinUtils.getRemoteId(R.drawable.file_icon)));

        metadata_info.put(DISPLAYED_METADATA_RATING, new MetadataViewInfo(
                getString(R.string.rating) + ":",
                SkinUtils.getRemoteId(R.drawable.song_icon)));

        metadata_info.put(DISPLAYED_METADATA_PLAYCOUNT, new MetadataViewInfo(
                getString(R.string.playcount) + ":",
                SkinUtils.getRemoteId(R.drawable.song_icon)));

        metadata_info.put(DISPLAYED_METADATA_CUSTOM1, new MetadataViewInfo(
                getString(R.string.custom1) + ":",
                SkinUtils.getRemoteId(getMetadataIconId(
                        m_Preferences.getLong(PREF_METADATA_CUSTOM1_ICON, 2L)))));

        metadata_info.put(DISPLAYED_METADATA_CUSTOM2, new MetadataViewInfo(
                getString(R.string.custom2) + ":",
                SkinUtils.getRemoteId(getMetadataIconId(
                        m_Preferences.getLong(PREF_METADATA_CUSTOM2_ICON, 2L)))));

        metadata_info.put(DISPLAYED_METADATA_CUSTOM3, new MetadataViewInfo(
                getString(R.string.custom3) + ":",
                SkinUtils.getRemoteId(getMetadataIconId(
                        m_Preferences.getLong(PREF_METADATA_CUSTOM3_ICON, 2L)))));

        metadata_info.put(DISPLAYED_METADATA_CUSTOM4, new MetadataViewInfo(
                getString(R.string.custom4) + ":",
                SkinUtils.getRemoteId(getMetadataIconId(
                        m_Preferences.getLong(PREF_METADATA_CUSTOM4_ICON, 2L)))));

        metadata_info.put(DISPLAYED_METADATA_CUSTOM5, new MetadataViewInfo(
                getString(R.string.custom5) + ":",
                SkinUtils.getRemoteId(getMetadataIconId(
                        m_Preferences.getLong(PREF_METADATA_CUSTOM5_ICON, 2L)))));

        metadata_info.put(DISPLAYED_METADATA_CUSTOM6, new MetadataViewInfo(
                getString(R.string.custom6) + ":",
                SkinUtils.getRemoteId(getMetadataIconId(
                        m_Preferences.getLong(PREF_METADATA_CUSTOM6_ICON, 2L)))));

        m_MetadataLayouts = new Hashtable<Integer, LinearLayout>();

        // Every branch adds exactly one m_MetadataTextViews entry per slot, which keeps positions
        // aligned.
        for (int i = 0; i < m_MetadataSlots.length; i++) {
            int metadata_type = m_MetadataSlots[i];

            if (metadata_type == -1) {
                m_MetadataTextViews.add(null);
            } else {
                MetadataViewInfo view_info = metadata_info.get(metadata_type);

                LinearLayout metadata_layout;
                TextView metadata_prefix;
                ImageView metadata_icon;
                TextView metadata_text_view = null;

                // Rating rows use their own layout with a RatingView and no text view.
                if (metadata_type == DISPLAYED_METADATA_RATING) {
                    metadata_layout = (LinearLayout) SkinUtils.inflateLayout(
                            R.layout.now_playing_metadata_rating_entry, null, false);

                    metadata_prefix = (TextView) SkinUtils.findViewById(metadata_layout,
                            R.id.now_playing_metadata_prefix);

                    metadata_icon = (ImageView) SkinUtils.findViewById(metadata_layout,
                            R.id.now_playing_metadata_icon);

                    RatingView rating_view = (RatingView) SkinUtils.findViewById(metadata_layout,
                            R.id.now_playing_rating_view);

                    setupRatingView(rating_view, metadata_layout_params);

                    m_MetadataTextViews.add(null);
                } else {
                    metadata_layout = (LinearLayout) SkinUtils.inflateLayout(
                            R.layout.now_playing_metadata_entry, null, false);

                    metadata_prefix = (TextView) SkinUtils.findViewById(metadata_layout,
                            R.id.now_playing_metadata_prefix);

                    metadata_icon = (ImageView) SkinUtils.findViewById(metadata_layout,
                            R.id.now_playing_metadata_icon);

                    metadata_text_view = (TextView) SkinUtils.findViewById(metadata_layout,
                            R.id.now_playing_metadata_text_view);
                    metadata_text_view.setMaxLines(3);
                    m_MetadataTextViews.add(metadata_text_view);
                }

                metadata_root.addView(metadata_layout);
                m_MetadataLayouts.put(i, metadata_layout);

                metadata_prefix.setText(view_info.Prefix);

                if (metadata_text_view != null) {
                    metadata_text_view.setTextSize(font_size);
                }

                metadata_prefix.setTextSize(font_size);

                if (display_style == METADATA_DISPLAY_STYLE_ICONS) {
                    metadata_prefix.setVisibility(View.GONE);
                    metadata_icon.setVisibility(View.VISIBLE);

                    // Blank lines have Drawable -1 and get no image.
                    if (view_info.Drawable >= 0) {
                        ViewUtil.setImageResource(metadata_icon, view_info.Drawable);
                    }

                    metadata_icon.setLayoutParams(metadata_layout_params);
                } else {
                    if (display_style == METADATA_DISPLAY_STYLE_TEXT) {
                        metadata_prefix.setVisibility(View.VISIBLE);
                    } else {
                        metadata_prefix.setVisibility(View.GONE);
                    }

                    metadata_icon.setVisibility(View.GONE);
                    // Text or plain style hides the icon and drops its bitmap.
                    ViewUtil.setImageBitmap(metadata_icon, null);
                }
            }
        }
    }

    /**
     * gen_shuffle_mode 0 hides the indicator, 1 shows the white icon, and any other mode shows the
     * cyan one.
     */
    private void updateShuffleIndicator() {
        if (m_ShuffleView != null) {
            int shuffle_mode = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString(
                    "gen_shuffle_mode", "0"));

            if (shuffle_mode == 0) {
                ViewUtil.setImageBitmap(m_ShuffleView, null);
                m_ShuffleView.setVisibility(View.GONE);
            } else if (shuffle_mode == 1) {
                ViewUtil.setImageResource(m_ShuffleView, SkinUtils.getRemoteId(R.drawable.shuffle_white));
                m_ShuffleView.setVisibility(View.VISIBLE);
            } else {
                ViewUtil.setImageResource(m_ShuffleView, SkinUtils.getRemoteId(R.drawable.shuffle_cyan));
                m_ShuffleView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows the repeat icon while gen_repeat_enabled is on.
     */
    private void updateRepeatIndicator() {
        boolean repeat = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
                "gen_repeat_enabled", false);

        if (repeat) {
            ViewUtil.setImageResource(m_RepeatView, SkinUtils.getRemoteId(R.drawable.repeat_white));
            m_RepeatView.setVisibility(View.VISIBLE);
        } else {
            ViewUtil.setImageBitmap(m_RepeatView, null);
            m_RepeatView.setVisibility(View.GONE);
        }
    }

    /**
     * Starts the add-to-playlist helper for the playing file and keeps it so onActivityResult and
     * state saving can reach it. The track's URI must not be null here.
     */
    protected void onAddToPlaylist() {
        if (m_MusicServiceConnection != null) {
            MusicService ms = m_MusicServiceConnection.get();

            if (ms != null) {
                ITrack current_track = ms.getCurrentlyPlayingTrack();

                if (current_track != null) {
                    m_AddToPlaylistHelper =
                            new AddToPlaylistHelper(this, new File(current_track.getUri().toString()),
                                false, false, false, true);
                }
            }
        }
    }

    /**
     * Saves the visibility to PREF_MEDIA_CONTROLS_VISIBLE before applying it, so
     * restoreMediaControlsVisibility can bring it back later.
     */
    private void setMediaControlsVisible(boolean Visible) {
        if (m_MediaControls != null) {
            SharedPreferences.Editor edit =
                    PreferenceManager.getDefaultSharedPreferences(this).edit();
            edit.putBoolean(PREF_MEDIA_CONTROLS_VISIBLE, Visible);
            edit.commit();

            if (Visible) {
                m_MediaControls.setVisibility(View.VISIBLE);
            } else {
                m_MediaControls.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Controls are visible by default.
     */
    private void restoreMediaControlsVisibility() {
        boolean visible =
                PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
                PREF_MEDIA_CONTROLS_VISIBLE, true);

        if (visible) {
            m_MediaControls.setVisibility(View.VISIBLE);
        } else {
            m_MediaControls.setVisibility(View.GONE);
        }
    }

    /**
     * Flips PREF_FULL_SCREEN_ENABLED and applies it at once.
     */
    private void onToggleFullScreen() {
        boolean fs = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
                PREF_FULL_SCREEN_ENABLED, false);

        SharedPreferences.Editor edit =
                PreferenceManager.getDefaultSharedPreferences(this).edit();
        edit.putBoolean(PREF_FULL_SCREEN_ENABLED, !fs);
        edit.commit();

        refreshFullScreenSetting();
    }

    /**
     * Full screen is set on the parent activity's window. When this activity has no parent,
     * nothing changes.
     */
    protected void refreshFullScreenSetting() {
        Activity parent = getParent();

        if (parent != null) {
            android.view.WindowManager.LayoutParams attrs = parent.getWindow().getAttributes();

            boolean fs = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
                    PREF_FULL_SCREEN_ENABLED, false);

            if (fs) {
                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            } else {
                attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            }

            parent.getWindow().setAttributes(attrs);
        }
    }

    private View.OnTouchListener m_MetadataTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View V, MotionEvent Event) {
            return m_MetadataGestureDetector != null ?
                    m_MetadataGestureDetector.onTouchEvent(Event) : false;
        }
    };


    private GestureDetector m_MetadataGestureDetector;

    /**
     * A long press opens the jump-to-playing menu. onDown returns true so the detector keeps
     * receiving the rest of the gesture and can detect the long press.
     */
    private GestureDetector.SimpleOnGestureListener m_MetadataGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public void onLongPress(MotionEvent e) {
            onJumpToPlayingMenu();
        }

        @Override
        public boolean onDown(MotionEvent ev) {
            return true;
        }
    };

    /**
     * Attaches or removes long-press handling on the metadata root. Disabling also drops the
     * detector.
     */
    protected void setMetadataTouchListener(boolean Enabled) {
        LinearLayout metadata_root_layout = (LinearLayout) SkinUtils.findViewById(this,
                R.id.now_playing_metadata_root);

        if (Enabled) {
            metadata_root_layout.setOnTouchListener(m_MetadataTouchListener);
            m_MetadataGestureDetector = new GestureDetector(this, m_MetadataGestureListener);
        } else {
            metadata_root_layout.setOnTouchListener(null);
            m_MetadataGestureDetector = null;
        }
    }
}
