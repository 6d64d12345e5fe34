/*
 * Turns wired-headset, noisy-audio and Bluetooth connection broadcasts into pause and resume calls
 * on the MusicService. The constructor reads the behaviour preferences and keeps them current
 * through a change listener. start registers for the broadcasts and creates a one-thread
 * TaskProcessor; stop and then destroy undo this. Each broadcast becomes a queued task that works
 * out whether output is now connected, compares that with m_Connected, and pauses or restarts
 * playback. m_PlayOnPlugin remembers a pause caused by a disconnect so that the next connect can
 * resume it. A partial wake lock, timed by a preference, keeps the device awake across the pause
 * and resume.
 */
package prirelor.gmmp.receivers;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import prirelor.gmmp.core.MusicService;
import prirelor.gmmp.core.TaskProcessor;
import prirelor.gmmp.util.CompatibilityUtil;
import prirelor.gmmp.util.GMLog;

public class HeadsetBroadcastReceiver extends BroadcastReceiver {
    public static final String PREF_HEADSET_PLUG_PAUSEPLAY = "gen_headset_plug_pauseplay";
    public static final String PREF_HEADSET_PLUG_PAUSEPLAY_RESUME = "gen_headset_plug_pauseplay_resume";
    public static final String PREF_HEADSET_PLUG_AUTORESUME = "gen_headset_plug_autoresume";
    public static final String PREF_BLUETOOTH_DETECT_ONLY_AD2P = "gen_bluetooth_detect_only_a2dp";
    public static final String PREF_HEADSET_PLUG_PREVENT_SLEEP = "gen_headset_plug_prevent_sleep";

    private static final String PREF_BLUETOOTH_RESUME_DELAY = "gen_bluetooth_resume_delay";

    private static final String PREF_HEADSET_PLUG_PREVENT_SLEEP_VAL_OFF = "off";
    private static final String PREF_HEADSET_PLUG_PREVENT_SLEEP_VAL_MIN = "10";
    private static final String PREF_HEADSET_PLUG_PREVENT_SLEEP_VAL_HOUR = "60";
    private static final String PREF_HEADSET_PLUG_PREVENT_SLEEP_VAL_ON = "on";

    private static final String TAG = "HeadsetBcastReceiver";
    /**
     * Milliseconds to wait before acting on a Bluetooth connect: the preference is in seconds, so
     * the default of 1 gives 1000.
     */
    int m_ResumeDelay;
    boolean m_PlayOnPlugin;
    boolean m_Connected;
    /**
     * Tracks whether the A2DP profile is connected, so that a headset-profile disconnect can be
     * ignored while A2DP audio is still up.
     */
    boolean m_A2DPStarted;
    boolean m_WakeAutoPlay;
    boolean m_AutoResume, m_A2DPOnly;
    TaskProcessor m_Processor;
    PowerManager.WakeLock m_WakeLock;
    /**
     * The listener is kept in a field because SharedPreferences does not hold a strong reference
     * to registered listeners. It mirrors each changed key into the cached field, with the same
     * defaults the constructor uses.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener m_PreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sp, String Key) {
            if (Key.equals(PREF_HEADSET_PLUG_AUTORESUME)) {
                m_WakeAutoPlay = sp.getBoolean(PREF_HEADSET_PLUG_AUTORESUME, false);
            } else if (Key.equals(PREF_HEADSET_PLUG_PAUSEPLAY_RESUME)) {
                m_AutoResume = sp.getBoolean(PREF_HEADSET_PLUG_PAUSEPLAY_RESUME, true);
            } else if (Key.equals(PREF_BLUETOOTH_DETECT_ONLY_AD2P)) {
                m_A2DPOnly = sp.getBoolean(PREF_BLUETOOTH_DETECT_ONLY_AD2P, false);
            } else if (Key.equals(PREF_BLUETOOTH_RESUME_DELAY)) {
                m_ResumeDelay = sp.getInt(PREF_BLUETOOTH_RESUME_DELAY, 1) * 1000;
            }
        }
    };
    private MusicService m_MusicService;

    public HeadsetBroadcastReceiver(MusicService Service) {
        m_MusicService = Service;
        m_PlayOnPlugin = false;
        m_Connected = false;
        m_A2DPStarted = false;

        // The lock is not reference counted, so one release frees it however many times
        // acquireWakeLock ran.
        m_WakeLock = ((PowerManager) Service.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "HeadsetBcastReceiver");
        m_WakeLock.setReferenceCounted(false);

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(Service);

        m_WakeAutoPlay = pref.getBoolean(PREF_HEADSET_PLUG_AUTORESUME, false);
        m_AutoResume = pref.getBoolean(PREF_HEADSET_PLUG_PAUSEPLAY_RESUME, true);
        m_A2DPOnly = pref.getBoolean(PREF_BLUETOOTH_DETECT_ONLY_AD2P, false);
        m_ResumeDelay = pref.getInt(PREF_BLUETOOTH_RESUME_DELAY, 1) * 1000;

        pref.registerOnSharedPreferenceChangeListener(m_PreferenceChangeListener);
    }

    /**
     * Drops the preference listener and the service reference that the event tasks and
     * getWakeLockTime read, so it belongs after stop.
     */
    public void destroy() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(m_MusicService);
        pref.unregisterOnSharedPreferenceChangeListener(m_PreferenceChangeListener);
        m_PreferenceChangeListener = null;
        m_MusicService = null;
    }

    public void start(Context TheContext) {
        m_Processor = new TaskProcessor();
        // A limit of one thread keeps the queued event tasks from running side by side, since they
        // all read and write m_Connected, m_PlayOnPlugin and m_A2DPStarted.
        m_Processor.setThreadLimit(1);

        GMLog.d(TAG, "starting");

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);

        // The A2DP and headset connection-state actions are only registered from API 11 on; older
        // devices rely on the ACL and headset-plug actions.
        if (Build.VERSION.SDK_INT >= 11) {
            filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
            filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        }

        TheContext.registerReceiver(this, filter);
    }

    public void stop(Context TheContext) {
        GMLog.d(TAG, "stopping");

        TheContext.unregisterReceiver(this);

        // Setting m_Processor to null makes any later onReceive drop its task rather than queue
        // it.
        m_Processor.shutdown();
        m_Processor = null;

        releaseWakeLock();
    }

    @Override
    public void onReceive(Context TheContext, Intent TheIntent) {
        // The work runs on the processor thread rather than the broadcast thread because a connect
        // may sleep for m_ResumeDelay first.
        final Intent the_intent = TheIntent;
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    boolean do_connect;
                    String action = the_intent.getAction();
                    if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
                        int state = the_intent.getIntExtra("state", 0);
                        do_connect = state > 0;
                    } else if (action.equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
                        do_connect = false;
                    } else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED) && !m_A2DPOnly) {
                        do_connect = false;
                    } else if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED) && !m_A2DPOnly) {
                        do_connect = true;
                        // The delay only applies when moving from disconnected to connected,
                        // giving the Bluetooth audio route time to come up before playback starts.
                        if (!m_Connected)
                            Thread.sleep(m_ResumeDelay);
                    } else if (action.equals(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED) ||
                            (action.equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED) && !m_A2DPOnly)) {
                        int state = the_intent.getIntExtra(BluetoothProfile.EXTRA_STATE, 0);
                        switch (state) {
                            case BluetoothProfile.STATE_CONNECTED:
                                if (action.equals(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED))
                                    m_A2DPStarted = true;
                                do_connect = true;
                                if (!m_Connected)
                                    Thread.sleep(m_ResumeDelay);
                                break;
                            // A headset-profile disconnect returns early while A2DP is still
                            // marked started, so dropping the call profile alone does not pause
                            // music.
                            case BluetoothProfile.STATE_DISCONNECTED:
                                if (action.equals(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED))
                                    m_A2DPStarted = false;
                                else if (m_A2DPStarted)
                                    return;
                                do_connect = false;
                                break;
                            // Intermediate states such as connecting or disconnecting produce no
                            // action.
                            default:
                                return;
                        }
                    } else {
                        return;
                    }

                    // Returns when nothing changed, unless this is a connect and auto-play is on.
                    // For example, already connected with auto-play on, a second connect event
                    // still goes on to start a stopped player.
                    if (m_Connected == do_connect && (!do_connect || !m_WakeAutoPlay)) {
                        return;
                    }

                    m_Connected = do_connect;
                    int music_service_state = m_MusicService.getState();
                    // On disconnect, only a playing service is paused. m_PlayOnPlugin is set so
                    // the next connect resumes, and the wake lock keeps the device awake until
                    // then.
                    if (!do_connect) {

                        /* 2 = playing */
                        if (music_service_state == 2) {
                            acquireWakeLock();
                            m_MusicService.pause();
                            m_PlayOnPlugin = true;
                        } else {
                            m_PlayOnPlugin = false;
                            releaseWakeLock();
                        }
                    } else if (do_connect && ((m_PlayOnPlugin && music_service_state == 1) ||
                            (m_WakeAutoPlay && music_service_state != 2))) {
                        /* We're auto-starting on a new connection, or the user
                        * had paused the music and then reconnected, let's start
                        * the music back up. */
                        if (m_AutoResume) {
                            m_MusicService.start();
                            acquireWakeLock();
                        }
                        m_PlayOnPlugin = false;
                    }
                } catch (Exception ex) {
                    GMLog.e(TAG, ex);
                }
            }
        };

        if (m_Processor != null)
            m_Processor.addTask(task);

    }

    private void acquireWakeLock() {
        if (!m_WakeLock.isHeld()) {
            // -1 (off or an unknown value) acquires nothing, 0 holds the lock with no timeout, and
            // a positive value is a timeout in seconds, so "10" gives 600 s, which is 600000 ms.
            long wake_time = getWakeLockTime();
            if (wake_time == 0) {
                m_WakeLock.acquire();
            } else if (wake_time > 0) {
                /* wake_time is in seconds. */
                m_WakeLock.acquire(wake_time * 1000);
            }
        }
    }

    private void releaseWakeLock() {
        if (m_WakeLock.isHeld())
            m_WakeLock.release();
    }

    /**
     * Maps the prevent-sleep preference string to seconds. "10" and "60" mean minutes and give 600
     * and 3600, "on" gives 0, and "off" or any other string gives -1.
     */
    private long getWakeLockTime() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(m_MusicService);
        String wake_lock_time = pref.getString(PREF_HEADSET_PLUG_PREVENT_SLEEP, PREF_HEADSET_PLUG_PREVENT_SLEEP_VAL_OFF);
        int ret = -1;

        if (wake_lock_time.equals(PREF_HEADSET_PLUG_PREVENT_SLEEP_VAL_OFF))
            ret = -1;
        else if (wake_lock_time.equals(PREF_HEADSET_PLUG_PREVENT_SLEEP_VAL_MIN))
            ret = 600;
        else if (wake_lock_time.equals(PREF_HEADSET_PLUG_PREVENT_SLEEP_VAL_HOUR))
            ret = 3600;
        else if (wake_lock_time.equals(PREF_HEADSET_PLUG_PREVENT_SLEEP_VAL_ON))
            ret = 0;

        return ret;
    }

    /**
     * Only raises m_Connected and never clears it, from the current A2DP route or wired headset,
     * so a later unplug is seen as a change. It is skipped once m_Service has been cleared.
     */
    public void refreshConnectionStatus() {
        if (!m_Connected && m_MusicService != null) {
            AudioManager am = (AudioManager) m_MusicService.getSystemService(Context.AUDIO_SERVICE);
            boolean headset_plugged;
            // From Eclair on, CompatibilityUtil decides whether a headset is on; older releases
            // test the ROUTE_HEADSET bit of the normal-mode routing mask.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR)
                headset_plugged = CompatibilityUtil.isHeadsetOn(am);
            else
                headset_plugged = (am.getRouting(AudioManager.MODE_NORMAL) & AudioManager.ROUTE_HEADSET) == AudioManager.ROUTE_HEADSET;

            m_Connected = am.isBluetoothA2dpOn() || headset_plugged;
        }
    }
}
