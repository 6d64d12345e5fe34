package prirelor.gmmp.core;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.preference.PreferenceManager;

import prirelor.gmmp.util.CompatibilityUtil;
import prirelor.gmmp.util.GMLog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * This sets the volume of the music player based on the output to which
 * the player is currently set.
 */
public class VolumeModifier extends BroadcastReceiver {
    // preference constants
    private static final String TAG = "VolumeModifier";
    /**
     * The stored and default values are fractions of the stream maximum, from 0.0 to 1.0, not
     * volume steps.
     */
    private static final String AUDIO_AUTOVOLUME_MODE = "audio_autovolume_mode";
    private static final String AUDIO_AUTOVOLUME_DEFAULT_SPEAKER = "audio_autovolume_default_speaker";
    private static final String AUDIO_AUTOVOLUME_STORED_SPEAKER = "audio_autovolume_stored_speaker";
    private static final String AUDIO_AUTOVOLUME_DEFAULT_HEADSET = "audio_autovolume_default_headset";
    private static final String AUDIO_AUTOVOLUME_STORED_HEADSET = "audio_autovolume_stored_headset";
    private static final String AUDIO_AUTOVOLUME_DEFAULT_BLUETOOTH = "audio_autovolume_default_bluetooth";
    private static final String AUDIO_AUTOVOLUME_STORED_BLUETOOTH = "audio_autovolume_stored_bluetooth";
    // volume modes
    private static final int AUTOVOLUME_MODE_OFF = 0;
    /**
     * The mode preference is kept as a string and parsed with Integer.parseInt. A missing value
     * means "0", which is off.
     */
    private static final int AUTOVOLUME_MODE_DEFAULT = 1;
    private static final int AUTOVOLUME_MODE_REMEMBER = 2;
    // audio output modes
    private static final int AUDIO_OUTPUT_SPEAKER = 0;
    private static final int AUDIO_OUTPUT_HEADSET = 1;
    private static final int AUDIO_OUTPUT_BLUETOOTH = 2;

    MusicService m_MusicService;
    Timer m_BluetoothTimer;
    Timer m_VolumeTimer;
    boolean m_HeadsetPlugged;
    private int m_OutputMode;
    TaskProcessor m_TaskProcessor;

    /**
     * Creates the modifier and detects the current audio output.
     *
     * @param TheMusicService The service whose volume is managed.
     */
    public VolumeModifier(MusicService TheMusicService) {
        super();
        // find out if headset is connected
        AudioManager audio_mgr = (AudioManager) TheMusicService.getSystemService(Context.AUDIO_SERVICE);
        // Before SDK 5 the headset state comes from the deprecated routing mask.
        if (Build.VERSION.SDK_INT >= 5)
            m_HeadsetPlugged = CompatibilityUtil.isHeadsetOn(audio_mgr);
        else {
            //noinspection deprecation
            m_HeadsetPlugged = (audio_mgr.getRouting(AudioManager.MODE_NORMAL) & AudioManager.ROUTE_HEADSET) == AudioManager.ROUTE_HEADSET;
        }
        // At startup a plugged headset takes priority over bluetooth.
        if (m_HeadsetPlugged)
            m_OutputMode = AUDIO_OUTPUT_HEADSET;
        else if (audio_mgr.isBluetoothA2dpOn())
            m_OutputMode = AUDIO_OUTPUT_BLUETOOTH;
        else
            m_OutputMode = AUDIO_OUTPUT_SPEAKER;
        m_MusicService = TheMusicService;
    }

    /**
     * Starts the modifier and hooks into the Broadcast receiver
     * so we can detect headset/bluetooth and set the volume
     * accordingly.
     */
    public void start() {
        m_TaskProcessor = new TaskProcessor();
        // One thread runs the volume retry tasks one at a time, in the order they were added.
        m_TaskProcessor.setThreadLimit(1);
        IntentFilter activity_filter = new IntentFilter();
        activity_filter.addAction(Intent.ACTION_HEADSET_PLUG);
        activity_filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        activity_filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        activity_filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        activity_filter.addAction("prirelor.gmmp.action.PLAY");
        activity_filter.addAction("prirelor.gmmp.action.PAUSE");
        activity_filter.addAction("prirelor.gmmp.action.STOP");
        // Before SDK 5 there are no ACL broadcasts, so bluetooth state is polled instead.
        if (Build.VERSION.SDK_INT <= 4) // HACK for < Android 2.0
            startBluetoothTimer();
        // The receiver is registered only after m_TaskProcessor exists, because setMusicVolume
        // needs it.
        m_MusicService.registerReceiver(this, activity_filter);
    }

    /**
     * Stop the volume modifier.
     */
    public void stop()
    {
        stopVolumeTimer();
        // This needs an earlier start(). Unregistering a receiver that was never registered
        // throws.
        m_MusicService.unregisterReceiver(this);
        if (Build.VERSION.SDK_INT <= 4) // HACK for < Android 2.0
            stopBluetoothTimer();
        if (m_TaskProcessor != null) {
            m_TaskProcessor.shutdown();
            m_TaskProcessor = null;
        }
    }

    /**
     * On pause, stop the current timed save if it is running.
     */
    private void onPause() {
        stopVolumeTimer();
    }

    /**
     * On resume or play, start monitoring the volume without a headphone,
     * bluetooth device etc. connected.
     */
    private void onResume() {
        // Only speaker volume is saved by the timer. The null check stops a second timer from
        // starting.
        if (m_OutputMode == AUDIO_OUTPUT_SPEAKER && m_VolumeTimer == null)
            startVolumeTimer();
    }

    @Override
    public void onReceive(Context TheContext, Intent TheIntent) {
        // This catch keeps errors inside the handler, such as a non-numeric mode preference or a
        // null action. They are logged instead of escaping onReceive.
        try {
            String action = TheIntent.getAction();
            if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
                // A missing "state" extra reads as 0, which means unplugged.
                boolean headset_plugged = ( TheIntent.getIntExtra("state", 0) > 0);
                 // notification is sent multiple times, even when there is
                 // no change in state.
                 if (m_HeadsetPlugged != headset_plugged) {
                     m_HeadsetPlugged = headset_plugged;
                     // if bt is the current output, then ignore the headset
                     if (m_OutputMode != AUDIO_OUTPUT_BLUETOOTH) {
                         if (m_HeadsetPlugged) // reconnected after being disconnected
                             headsetActive();
                         else
                             speakerActive();
                     }
                 }
            } else if (action.equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) { // plug disconnected
                // The volume is saved under m_OutputMode, which still names the output being left
                // until a plug or ACL event switches it.
                saveVolumeSetting(m_OutputMode);
            } else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                // When bluetooth drops, output falls back to the headset if it is still plugged
                // in.
                if (m_HeadsetPlugged)
                    headsetActive();
                else
                    speakerActive();
            } else if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
                bluetoothActive();
            } else if (action.equals("prirelor.gmmp.action.PLAY")) {
                onResume();
            } else if (action.equals("prirelor.gmmp.action.PAUSE") || action.equals("prirelor.gmmp.action.STOP")) {
                onPause();
            }
        } catch (Exception ex) {
            GMLog.e(TAG, ex);
        }
    }

    /**
     * Called (onReceive) when the headphones are plugged in.
     */
    private void headsetActive() {
        // The timer stops before the volume changes. Otherwise a tick could store the new headset
        // level as the speaker setting.
        stopVolumeTimer();
        switch (Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(
                m_MusicService).getString(AUDIO_AUTOVOLUME_MODE, "0"))) {
            case AUTOVOLUME_MODE_OFF:
                break;
            case AUTOVOLUME_MODE_DEFAULT:
                float volume = getDefaultVolumeSetting(AUDIO_OUTPUT_HEADSET);
                setMusicVolume(volume);
                break;
            case AUTOVOLUME_MODE_REMEMBER:
                volume = getStoredVolumeSetting(AUDIO_OUTPUT_HEADSET);
                setMusicVolume(volume);
                break;
        }
        // The mode changes only after the volume is set, so the new output's setting is read
        // first.
        m_OutputMode = AUDIO_OUTPUT_HEADSET;
    }

    /**
     * Called (from onReceive) when the bluetooth is connected.
     */
    private void bluetoothActive() {
        // Same ordering as headsetActive: the speaker timer must not record the bluetooth level.
        stopVolumeTimer();  // stop the timer if bt or hs connected
        switch (Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(
                m_MusicService).getString(AUDIO_AUTOVOLUME_MODE, "0"))) {
            case AUTOVOLUME_MODE_OFF:
                break;
            case AUTOVOLUME_MODE_DEFAULT:
                float volume = getDefaultVolumeSetting(AUDIO_OUTPUT_BLUETOOTH);
                setMusicVolume(volume);
                break;
            case AUTOVOLUME_MODE_REMEMBER:
                volume = getStoredVolumeSetting(AUDIO_OUTPUT_BLUETOOTH);
                setMusicVolume(volume);
                break;
        }
        m_OutputMode = AUDIO_OUTPUT_BLUETOOTH;
    }
    /**
     * Called (from onReceive) when the music is no longer going through the
     * headphones or bluetooth.
     */
    private void speakerActive() {
        switch (Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(
                m_MusicService).getString(AUDIO_AUTOVOLUME_MODE, "0"))) {
            case AUTOVOLUME_MODE_OFF:
                break;
            case AUTOVOLUME_MODE_DEFAULT:
                float volume = getDefaultVolumeSetting(AUDIO_OUTPUT_SPEAKER);
                setMusicVolume(volume);
                break;
            case AUTOVOLUME_MODE_REMEMBER:
                volume = getStoredVolumeSetting(AUDIO_OUTPUT_SPEAKER);
                setMusicVolume(volume);
                break;
        }
        // The speaker timer may start only after this change, so its saves go under the speaker
        // key.
        m_OutputMode = AUDIO_OUTPUT_SPEAKER;
        // only keep saving the speaker volume while the service is playing
        if (m_MusicService != null && m_MusicService.getState() == 2 && m_VolumeTimer == null)
          startVolumeTimer();
    }

    /**
     * Saves the last volume setting in the preferences.
     * @param OutputMode The type of output (speaker, headset, bluetooth)
     */
    private void saveVolumeSetting(int OutputMode) {
        AudioManager audio_mgr = (AudioManager) m_MusicService.getSystemService(Context.AUDIO_SERVICE);
        // The cast makes this floating-point division. For example, step 7 of a maximum of 15
        // gives about 0.467, not 0.
        float vol_setting = (float) audio_mgr.getStreamVolume(AudioManager.STREAM_MUSIC) /
                audio_mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(
                m_MusicService).edit();
        switch (OutputMode) {
            case AUDIO_OUTPUT_SPEAKER:
                edit.putFloat(AUDIO_AUTOVOLUME_STORED_SPEAKER, vol_setting);
                break;
            case AUDIO_OUTPUT_HEADSET:
                edit.putFloat(AUDIO_AUTOVOLUME_STORED_HEADSET, vol_setting);
                break;
            case AUDIO_OUTPUT_BLUETOOTH:
                edit.putFloat(AUDIO_AUTOVOLUME_STORED_BLUETOOTH, vol_setting);
                break;
        }
        // commit() writes synchronously. The volume timer calls this once a second from its own
        // thread.
        edit.commit();
    }

    /**
     * Gets the default volume for the specified output mode.
     * @param OutputMode The mode (speaker, headset, bluetooth) for which
     *                   the default volume should be retrieved.
     * @return The volume or (0.5f) if output mode is invalid.
     */
    private float getDefaultVolumeSetting(int OutputMode) {
        // An unknown mode gets 0.5. A headset with no stored default starts at 0.2.
        float volume = 0.5f;
        switch (OutputMode) {
            case AUDIO_OUTPUT_SPEAKER:
                volume = PreferenceManager.getDefaultSharedPreferences(m_MusicService).getFloat(AUDIO_AUTOVOLUME_DEFAULT_SPEAKER, 0.5f);
                break;
            case AUDIO_OUTPUT_HEADSET:
                volume = PreferenceManager.getDefaultSharedPreferences(m_MusicService).getFloat(AUDIO_AUTOVOLUME_DEFAULT_HEADSET, 0.2f);
                break;
            case AUDIO_OUTPUT_BLUETOOTH:
                volume = PreferenceManager.getDefaultSharedPreferences(m_MusicService).getFloat(AUDIO_AUTOVOLUME_DEFAULT_BLUETOOTH, 0.5f);
                break;
        }
        return volume;
    }

    /**
     * Gets the last stored volume level for a given output mode.
     * @param OutputMode The mode (speaker, headset, bluetooth) for which
     *                   the stored volume should be retrieved.
     * @return The volume or (0.5f) if the output mode is invalid.
     */
    private float getStoredVolumeSetting(int OutputMode) {
        float volume = 0.5f;
        switch (OutputMode) {
            case AUDIO_OUTPUT_SPEAKER:
                volume = PreferenceManager.getDefaultSharedPreferences(m_MusicService).getFloat(AUDIO_AUTOVOLUME_STORED_SPEAKER, 0.5f);
                break;
            case AUDIO_OUTPUT_HEADSET:
                volume = PreferenceManager.getDefaultSharedPreferences(m_MusicService).getFloat(AUDIO_AUTOVOLUME_STORED_HEADSET, 0.2f);
                break;
            case AUDIO_OUTPUT_BLUETOOTH:
                volume = PreferenceManager.getDefaultSharedPreferences(m_MusicService).getFloat(AUDIO_AUTOVOLUME_STORED_BLUETOOTH, 0.5f);
                break;
        }
        return volume;
    }

    /**
     * Sets the music volume to the specified level.
     *
     * @param VolumePercentage The percentage to which the volume should be set 0.0 - 1.0
     */
    private void setMusicVolume(float VolumePercentage) {
        final AudioManager audio_mgr = (AudioManager) m_MusicService.getSystemService(Context.AUDIO_SERVICE);
        int max_vol = audio_mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The result truncates toward zero, e.g. a maximum of 15 times 0.5 gives step 7.
        int new_vol = (int) (max_vol * VolumePercentage);
        // A final copy lets the retry task compare against the same step.
        final int index = new_vol;
        audio_mgr.setStreamVolume(AudioManager.STREAM_MUSIC, new_vol, AudioManager.FLAG_SHOW_UI);

        // Now, a hack.
        // Changing the volume while the output stream is changing may not
        // take effect, so a task sleeps briefly (100 ms) and then sets the
        // volume again if it was not applied.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(100);
                } catch (Exception ignored) { }

                int cur_vol = audio_mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
                if (cur_vol != index)
                    audio_mgr.setStreamVolume(AudioManager.STREAM_MUSIC, index, 1);
            }
        };
        // m_TaskProcessor is set only between start() and stop(). Outside that window this throws,
        // and onReceive logs the error.
        m_TaskProcessor.addTask(task);
    }

    /**
     * Start watching the bluetooth status when the bluetooth device
     * doesn't broadcast status messages (i.e. everything < Android 2.0).
     */
    private void startBluetoothTimer() {
        final AudioManager audio_mgr = (AudioManager) m_MusicService.getSystemService(Context.AUDIO_SERVICE);
        m_BluetoothTimer = new Timer();
        m_BluetoothTimer.scheduleAtFixedRate(new TimerTask() {
            // The flag starts false, so if A2DP is already on, the first tick reports it as
            // connected.
            boolean bluetooth = false;

            public void run() {
                try {
                    // While auto-volume is off the flag is not updated. Turning the mode on later
                    // with bluetooth active therefore sends a connected event.
                    if (Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(
                            m_MusicService).getString(AUDIO_AUTOVOLUME_MODE, String.format("%d", AUTOVOLUME_MODE_OFF) )) != AUTOVOLUME_MODE_OFF) {
                        boolean bt = audio_mgr.isBluetoothA2dpOn();
                        if (bt != bluetooth) {
                            bluetooth = bt;
                            if (bluetooth)
                                onReceive(m_MusicService, new Intent(BluetoothDevice.ACTION_ACL_CONNECTED));
                            else
                                onReceive(m_MusicService, new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED));
                        }
                    }
                } catch (OutOfMemoryError ignored) {
                    GMLog.e(TAG, "Error reading preferences.  Out of memory error.");
                }
            }
        }, 0L, 1000);
    }

    /**
     * Stops the timer if it is running.
     */
    private void stopBluetoothTimer() {
        if (m_BluetoothTimer != null) {
           m_BluetoothTimer.cancel();
           m_BluetoothTimer = null;
        }
    }
    /**
     * Start watching the volume so that we can save it as it is changed.
     */
    private void startVolumeTimer()
    {
      m_VolumeTimer = new Timer();
      // The first save runs at once, then once a second, always under whatever m_OutputMode holds
      // at that moment.
      m_VolumeTimer.scheduleAtFixedRate(new TimerTask() {
        public void run() {
          saveVolumeSetting(m_OutputMode);
        }
      }, 0L, 1000);
    }

    /**
     * Stops the timer if it is running.
     */
    private void stopVolumeTimer() {
        if (m_VolumeTimer != null) {
            m_VolumeTimer.cancel();
            // onResume and speakerActive check for null here before starting a new timer.
            m_VolumeTimer = null;
        }
    }

}
