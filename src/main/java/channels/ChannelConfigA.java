package channels;

import android.app.NotificationChannel;

/**
 * One setting of a quiet notification channel (the scanner's): no notification light.
 */
public final class ChannelConfigA {
    public static void configure(NotificationChannel channel) {
        channel.enableLights(false);
    }
}
