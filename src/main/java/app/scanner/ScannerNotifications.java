/*
 * Builds the low-importance notification channel that scanner notifications post to, and sets two
 * Android display options. The channel is only created here and must still be registered with a
 * NotificationManager before use.
 */
package app.scanner;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;

public final class ScannerNotifications {

    //
    // Public
    //

    public static NotificationChannel createScannerChannel() {
        // This id must stay equal to the channel id ScannerNotificationController passes to its
        // builder.
        var noiseChannel = new NotificationChannel("gmmpScannerChannel", "Scanner Channel", NotificationManager.IMPORTANCE_LOW);

        return noiseChannel;
    }

    public static void setPublicVisibility(NotificationChannel channel) {
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
    }

    public static void setPreferredColorSpace(BitmapFactory.Options options, ColorSpace colorSpace) {
        options.inPreferredColorSpace = colorSpace;
    }

}
