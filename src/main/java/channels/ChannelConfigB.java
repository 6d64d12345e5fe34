package channels;

import android.app.NotificationChannel;

/**
 * One setting of a quiet notification channel (the scanner's): no sound.
 */
public final class ChannelConfigB {
    public static void configure(NotificationChannel channel) {
        channel.setSound(null, null);
    }
}
