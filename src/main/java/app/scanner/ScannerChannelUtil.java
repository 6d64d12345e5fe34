package app.scanner;

import android.app.Notification;
import android.app.NotificationChannel;

/**
 * Settings of the scanner's notification channel (ScannerService, Android O and later).
 */
public final class ScannerChannelUtil {

    /** The scan progress notification never vibrates. */
    public static void disableVibration(NotificationChannel channel) {
        channel.enableVibration(false);
    }

    /** The lock screen shows the scan progress in full. */
    public static void setPublicVisibility(NotificationChannel channel) {
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
    }
}
