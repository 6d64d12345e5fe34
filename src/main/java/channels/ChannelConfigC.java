package channels;

import android.app.NotificationChannel;

/**
 * One setting of a quiet notification channel (the scanner's): no vibration pattern.
 */
public final class ChannelConfigC {
    public static void configure(NotificationChannel channel) {
        channel.setVibrationPattern(null);
    }
}
