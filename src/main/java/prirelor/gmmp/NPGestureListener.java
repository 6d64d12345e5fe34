/*
 * Turns touch gestures into music player actions. Each gesture callback fetches the MusicService
 * from the connection at the moment of the gesture, reads the action code configured for that
 * gesture from the default shared preferences and passes it to handleAction. handleAction checks
 * the gesture support switch, offers the code to the optional OnGestureActionListener first, and
 * only if that declines runs the built-in action on the service, through MusicServiceActionHelper,
 * or on the media control view. Nothing happens while the connection returns no service.
 */
package prirelor.gmmp;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import prirelor.gmmp.core.MusicService;
import prirelor.gmmp.core.MusicServiceConnection;
import prirelor.gmmp.util.GMLog;
import prirelor.gmmp.views.MediaControlView;

public class NPGestureListener extends GestureDetector.SimpleOnGestureListener
{
    private static final String TAG = "NPGestureListener";

    /* Gesture related stuff */
    public static final String PREF_GESTURE_VERTICAL_SENSITIVITY = "np_gesture_vertical_sensitivity";
    /**
     * Both sensitivity preferences are read as ints with a default of 10, which onFling scales
     * into a velocity threshold.
     */
    public static final String PREF_GESTURE_HORIZONTAL_SENSITIVITY = "np_gesture_horizontal_sensitivity";

    /**
     * The action preferences hold a GESTURE_ACTION code as a string and are read with
     * Integer.parseInt; the value -1 means no action.
     */
    public static final String PREF_GESTURE_SINGLETAP_ACTION = "np_gesture_singletap_action";
    public static final String PREF_GESTURE_DOUBLETAP_ACTION = "np_gesture_doubletap_action";
    public static final String PREF_GESTURE_FLING_LEFT_ACTION = "np_gesture_fling_left_action";
    public static final String PREF_GESTURE_FLING_RIGHT_ACTION = "np_gesture_fling_right_action";
    public static final String PREF_GESTURE_FLING_UP_ACTION = "np_gesture_fling_up_action";
    public static final String PREF_GESTURE_FLING_DOWN_ACTION = "np_gesture_fling_down_action";
    public static final String PREF_GESTURE_LONG_PRESS_ACTION = "np_gesture_long_press_action";

    /**
     * Master switch, defaulting to true, checked in handleAction before any action runs, including
     * those offered to the listener.
     */
    private static final String PREF_GESTURE_SUPPORT = "np_gesture_support";

    /**
     * Codes 10, 13 to 17, 19 to 23 and 27 to 31 have no case in handleAction, so they take effect
     * only through an OnGestureActionListener.
     */
    public static final int GESTURE_ACTION_NEXT_TRACK = 0;
    public static final int GESTURE_ACTION_PREV_TRACK = 1;
    public static final int GESTURE_ACTION_NEXT_FOLDER = 2;
    public static final int GESTURE_ACTION_PREV_FOLDER = 3;
    public static final int GESTURE_ACTION_TOGGLE_MEDIA_CONTROLS = 4;
    public static final int GESTURE_ACTION_TOGGLE_SHUFFLE = 5;
    public static final int GESTURE_ACTION_TOGGLE_REPEAT = 6;
    public static final int GESTURE_ACTION_SEEK_FORWARD = 7;
    public static final int GESTURE_ACTION_SEEK_BACK = 8;
    public static final int GESTURE_ACTION_PLAY_PAUSE = 9;
    public static final int GESTURE_ACTION_OPEN_VOLUME_DIALOG = 10;
    public static final int GESTURE_ACTION_VOL_UP = 11;
    public static final int GESTURE_ACTION_VOL_DOWN = 12;
    public static final int GESTURE_ACTION_JUMP_TO_TIME = 13;
    public static final int GESTURE_ACTION_SLEEP_TIMER = 14;
    public static final int GESTURE_ACTION_DELETE = 15;
    public static final int GESTURE_ACTION_STOP_AFTER_CURRENT = 16;
    public static final int GESTURE_ACTION_TOGGLE_FULL_SCREEN = 17;
    public static final int GESTURE_ACTION_PLAY_RANDOM_ALBUM = 18;
    public static final int GESTURE_ACTION_SELECT_ALBUM_ART = 19;
    public static final int GESTURE_ACTION_JUMP_TO_PLAYING_MENU = 20;
    public static final int GESTURE_ACTION_TAG_EDITOR = 21;
    public static final int GESTURE_ACTION_ADD_TO_PLAYLIST = 22;
    public static final int GESTURE_ACTION_RATING = 23;
    public static final int GESTURE_ACTION_PLAY_RANDOM_TRACK = 24;
    public static final int GESTURE_ACTION_SHUFFLE_QUEUE = 25;
    public static final int GESTURE_ACTION_SHUFFLE_COLLECTION = 26;
    public static final int GESTURE_ACTION_JUMP_TO_ARTIST = 27;
    public static final int GESTURE_ACTION_JUMP_TO_ALBUMARTIST = 28;
    public static final int GESTURE_ACTION_JUMP_TO_ALBUM = 29;
    public static final int GESTURE_ACTION_JUMP_TO_GENRE = 30;
    public static final int GESTURE_ACTION_JUMP_TO_FOLDER = 31;

    /**
     * A listener interface for handling gesture actions before the base class deals with them
     */
    public interface OnGestureActionListener
    {
        /**
         * Callback invoked by the NPGestureListener on a user defined action.
         *
         * @param action The NPGestureListener GESTURE_ACTION_xyz value
         * @return True if the action was handled, false if the superclass should handle it
         */
        boolean onGestureAction(int action);
    }

    /* The gesture listener */
    private OnGestureActionListener m_GestureActionListener;
    private MediaControlView m_TheMediaController;
    /**
     * The service is looked up through this connection on every gesture rather than held, so a
     * later bind or unbind is seen at the next gesture.
     */
    private MusicServiceConnection m_TheMusicServiceConnection;

    public NPGestureListener(MusicServiceConnection musicServiceConnection, MediaControlView mediaController)
    {
        m_TheMediaController = mediaController;
        m_TheMusicServiceConnection = musicServiceConnection;
    }

    /**
     * The listener gets the first chance at every action; a null listener leaves all actions to
     * handleAction's own switch.
     */
    public void setOnGestureActionListener(OnGestureActionListener listener) { m_GestureActionListener = listener; }

    /*
     * Handles a fling by determining its direction (horizontal or vertical)
     * and performing the action configured for that direction.
     */
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        // The try also catches a NumberFormatException from a non-numeric stored action, which is
        // logged and the fling ignored.
        try {
            MusicService music_service = m_TheMusicServiceConnection.get();

            if (music_service != null) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(music_service);
                // Stays -1 when no direction passes its threshold, and handleAction then does
                // nothing.
                int action = -1;

                // Sensitivities are stored in a smaller range and multiplied by 100
                int v_sens = prefs.getInt(PREF_GESTURE_VERTICAL_SENSITIVITY, 10) * 100;
                // Velocities are in pixels per second, so the default 10 gives a 1000 threshold.
                // Example: velocityX 1500 and velocityY -400 is a right fling; velocityX 1200 and
                // velocityY 1300 fails the horizontal tests and becomes a down fling.
                int h_sens = prefs.getInt(PREF_GESTURE_HORIZONTAL_SENSITIVITY, 10) * 100;

                // So this mess determines whether it was horizontal or vertical
                if (velocityX > h_sens && Math.abs(velocityX) > Math.abs(velocityY)) {
                    GMLog.v(TAG, "Right fling");
                    // Defaults map right to 1 (previous track), left to 0 (next track), down to 3
                    // (previous folder) and up to 2 (next folder).
                    action = Integer.parseInt(prefs.getString(PREF_GESTURE_FLING_RIGHT_ACTION, "1"));
                } else if (velocityX < -h_sens && Math.abs(velocityX) > Math.abs(velocityY)) {
                    GMLog.v(TAG, "Left fling");
                    action = Integer.parseInt(prefs.getString(PREF_GESTURE_FLING_LEFT_ACTION, "0"));
                } else if (velocityY > v_sens) {
                    GMLog.v(TAG, "Down fling");
                    action = Integer.parseInt(prefs.getString(PREF_GESTURE_FLING_DOWN_ACTION, "3"));
                } else if (velocityY < -v_sens) {
                    GMLog.v(TAG, "Up fling");
                    action = Integer.parseInt(prefs.getString(PREF_GESTURE_FLING_UP_ACTION, "2"));
                }

                handleAction(music_service, action);
            }
        } catch (Throwable ex) { GMLog.e(TAG, ex); }

        // The fling is always reported as not consumed, whatever action ran.
        return false;
    }

    /*
     * Handles a single tap
     */
    public boolean onSingleTapConfirmed(MotionEvent e)
    {
        // The default -1 means a single tap does nothing until configured; this parse has no try
        // around it, so a non-numeric stored value throws out of the callback.
        MusicService music_service = m_TheMusicServiceConnection.get();

        if (music_service != null) {
            GMLog.v(TAG, "Single tap");

            // Get current preference setting
            int action = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(music_service).getString(PREF_GESTURE_SINGLETAP_ACTION, "-1"));

            // Do the desired action
            handleAction(music_service, action);
        }

        // A tap is reported as consumed even when no service is available.
        return true;
    }

    /*
     * Handles a double tap
     */
    public boolean onDoubleTap(MotionEvent e)
    {
        // The default 17, toggle full screen, has no built-in case, so it acts only through the
        // listener.
        MusicService music_service = m_TheMusicServiceConnection.get();

        if (music_service != null) {
            GMLog.v(TAG, "Double tap");

            // Get current preference setting
            int action = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(music_service).getString(PREF_GESTURE_DOUBLETAP_ACTION, "17"));

            // Do the desired action
            handleAction(music_service, action);
        }

        return true;
    }

    /*
     * Handles a long press
     */
    public void onLongPress(MotionEvent e)
    {
        // The default 20 likewise has no built-in case and needs the listener.
        MusicService music_service = m_TheMusicServiceConnection.get();

        if (music_service != null) {
            GMLog.v(TAG, "Long press");

            // Get current preference setting
            int action = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(music_service).getString(PREF_GESTURE_LONG_PRESS_ACTION, "20"));

            // Do the desired action
            handleAction(music_service, action);
        }
    }

    /**
     * Returning true from onDown keeps GestureDetector delivering the rest of the gesture, which
     * the fling and tap callbacks depend on.
     */
    public boolean onDown(MotionEvent ev) { return true; }

    /*
     * Performs the desired action
     */
    private void handleAction(MusicService musicService, int action)
    {
        // Both guards are needed because callers pass -1 for no action and the service can be
        // null.
        if (musicService != null && action != -1) {
            // Check whether gesture support is enabled
            if (PreferenceManager.getDefaultSharedPreferences(musicService).getBoolean(PREF_GESTURE_SUPPORT, true) == true) {
                if (m_GestureActionListener == null ||
                        m_GestureActionListener.onGestureAction(action) == false)
                    // If it wasn't handled by the listener then go ahead and deal with it here
                    switch (action) {
                        case GESTURE_ACTION_NEXT_TRACK:
                            musicService.nextTrack();
                            break;
                        case GESTURE_ACTION_PREV_TRACK:
                            musicService.previousTrack();
                            break;
                        case GESTURE_ACTION_NEXT_FOLDER:
                            musicService.playNextAlbum();
                            break;
                        case GESTURE_ACTION_PREV_FOLDER:
                            musicService.playPrevAlbum();
                            break;
                        case GESTURE_ACTION_TOGGLE_MEDIA_CONTROLS:
                            toggleMediaControls(musicService);
                            break;
                        case GESTURE_ACTION_TOGGLE_SHUFFLE:
                            // Mode 0 cycles the stored shuffle mode 0, 1, 2 and back to 0.
                            MusicServiceActionHelper.toggleShuffle(musicService, 0);
                            break;
                        case GESTURE_ACTION_TOGGLE_REPEAT:
                            // Only flips the gen_repeat_enabled preference; nothing on the service
                            // is called here.
                            MusicServiceActionHelper.toggleRepeat(musicService);
                            break;
                        case GESTURE_ACTION_SEEK_FORWARD:
                            // Moves the position by audio_seek_time seconds, default 5, so 5000 ms
                            // forward here; the target is passed to seekTo without clamping.
                            MusicServiceActionHelper.seek(musicService, true);
                            break;
                        case GESTURE_ACTION_SEEK_BACK:
                            MusicServiceActionHelper.seek(musicService, false);
                            break;
                        case GESTURE_ACTION_PLAY_PAUSE:
                            // State 2 is playing
                            if (musicService.getState() == 2)
                                musicService.pause();
                            else
                                musicService.start();
                            break;
                        case GESTURE_ACTION_VOL_UP:
                            // changeVol clamps the music stream volume to between 0 and its
                            // maximum and shows the system volume UI.
                            MusicServiceActionHelper.changeVol(musicService, 1);
                            break;
                        case GESTURE_ACTION_VOL_DOWN:
                            MusicServiceActionHelper.changeVol(musicService, -1);
                            break;
                        case GESTURE_ACTION_PLAY_RANDOM_ALBUM:
                            musicService.playRandomAlbum();
                            break;
                        case GESTURE_ACTION_PLAY_RANDOM_TRACK:
                            musicService.playRandom();
                            break;
                        case GESTURE_ACTION_SHUFFLE_QUEUE:
                            // A specific mode turns shuffle off if it is already that mode,
                            // otherwise switches to it; 1 here and 2 below.
                            MusicServiceActionHelper.toggleShuffle(musicService, 1);
                            break;
                        case GESTURE_ACTION_SHUFFLE_COLLECTION:
                            MusicServiceActionHelper.toggleShuffle(musicService, 2);
                            break;
                        default:
                            break;
                    }
            }
        }
    }

    /*
     * Toggles the media controls in NowPlaying
     */
    private void toggleMediaControls(MusicService musicService)
    {
        // Visibility is switched on the view and also saved under np_media_controls_visible; the
        // media control view passed to the constructor must be non-null for this action.
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(musicService).edit();

        // Only VISIBLE counts as on, so INVISIBLE and GONE both turn into VISIBLE.
        if (m_TheMediaController.getVisibility() == View.VISIBLE) {
            // If it was on, put save its new state to be off
            m_TheMediaController.setVisibility(View.GONE);
            edit.putBoolean("np_media_controls_visible", false);
        } else {
            // It was off, turn it on
            m_TheMediaController.setVisibility(View.VISIBLE);
            edit.putBoolean("np_media_controls_visible", true);
        }

        // Save the preference change
        edit.commit();
    }
}
