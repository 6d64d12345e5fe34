package prirelor.gmmp.core;

import android.content.SharedPreferences;

import prirelor.gmmp.util.PrefUtil;

/**
 * Applies the settings the playback service holds as they change.
 */
public class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    private final MusicService service;

    public PreferenceChangeListener(MusicService service) {
        this.service = service;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences settings, String key) {
        // A null key names no setting, so there is nothing to apply.
        if (key == null) {
            return;
        }
        // Each case writes a service field or calls the service. Cases that touch playback or the
        // notification go through runTask instead of running on the caller's thread.
        switch (key) {
            case "gen_display_wake_mode":
                // The mode is parsed with "1" as its default and stored before refreshWakeLock,
                // which reads the new value.
                service.wakeMode = PrefUtil.parseInt(settings, key, "1");
                service.refreshWakeLock();
                break;
            case "gen_display_on_during_playback":
                service.keepScreenOn = settings.getBoolean(key, false);
                break;
            case "gen_headset_plug_pauseplay3":
                // The receiver is enabled unless the stored string is empty. A missing key yields
                // the default "0,1,2", so it counts as enabled.
                service.setHeadsetReceiverEnabled(!"".equals(settings.getString(key, "0,1,2")));
                break;
            case "gen_lockscreen_player":
                service.setLockscreenReceiverEnabled(settings.getBoolean(key, false));
                break;
            case "gen_notification_style":
                // Only the value "0" selects the simple notification. The notification is then
                // rebuilt on the task runner so that it shows the new style.
                service.useSimpleNotification = settings.getString(key, "0").equals("0");
                service.runTask(() -> service.refreshNotificationContent(true));
                break;
            case "audio_obey_audiofocus_requests":
                // With no stored value the service obeys focus requests, because the default is
                // true.
                if (settings.getBoolean(key, true)) {
                    service.registerAudioFocus();
                } else {
                    service.releaseAudioFocus();
                }
                break;
            case "gen_shuffle_mode":
                // The mode is read here and passed into the task, so the task uses this value even
                // if the setting changes again.
                final int mode = PrefUtil.parseInt(settings, key, "0");
                service.runTask(() -> service.applyShuffleMode(mode));
                break;
            case "gen_repeat_mode":
                // No value is read here; the service is only told that the queue changed.
                service.runTask(service::notifyQueueChanged);
                break;
            default:
                break;
        }
    }
}
