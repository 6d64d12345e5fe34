/*
 * Static helpers that set one option each on an AudioFocusRequest.Builder and create a
 * NotificationChannel. The builder helpers return the builder they were given, so calls can be
 * chained.
 */
package app.helpers;

import android.app.NotificationChannel;
import android.media.AudioFocusRequest;

public final class AudioHelper {
    public final static AudioFocusRequest.Builder disableWillPauseWhenDucked(AudioFocusRequest.Builder builder) {
        return builder.setWillPauseWhenDucked(false);
    }

    public final static AudioFocusRequest.Builder enableDelayedFocusGain(AudioFocusRequest.Builder builder) {
        return builder.setAcceptsDelayedFocusGain(true);
    }

    public final static NotificationChannel createOfflineNotificationChannel(int importance) {
        // The channel id and display name are fixed, and only the importance comes from the
        // caller.
        return new NotificationChannel("offline_notification_channel", "AdMob Offline Notifications", importance);
    }
}
