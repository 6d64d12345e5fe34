/*
 * Shows the media scanner's progress in one notification, id 1, which each method posts or
 * replaces. showStartNotification creates the shared builder and must run first, because
 * notifyProgress and throttleProgress return without posting while builder or notifier is null.
 * The owner must set context and notifier, since nothing here assigns them. notifyProgress leaves
 * the notification dismissible, while throttleProgress only rate-limits text updates.
 */
package app.scanner;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.actions.ResourceUtils;

import app.scanner2.ScanSettings;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import prirelor.gmmp.ui.main.MainActivity;

import prirelor.gmmp.R;

import java.util.Date;

public final class ScannerNotificationController {

    //
    // Public
    //

    public final void notifyProgress(ScanSettings options, ScannerJobData progress) {
        if (!options.showNotifications) { return; }

        var ctx = context;
        if (ctx == null) { return; }

        var n = notifier;
        var b = builder;
        if ((n == null) || (b == null)) { return; }

        b.setTicker(ctx.getString(R.string.scanner_name));

        // The progress string resource is used as a format string with scanCount as its single
        // argument.
        var contents = ctx.getString(R.string.scanner_name) + ": " +
                String.format(ctx.getString(R.string.notification_scan_progress),
                        progress.scanCount);

        b.setContentText(contents);
        // With auto-cancel on and ongoing off, the user can swipe this notification away, and a
        // tap dismisses it.
        b.setAutoCancel(true);
        b.setOngoing(false);
        b.setOnlyAlertOnce(false);
        n.notify(1, b.build());
    }

    public final void showStartNotification(ScanSettings options) {
        if (!options.showNotifications) { return; }

        var ctx = context;
        if (ctx == null) { return; }

        var mainActivityIntent = new Intent(ctx, MainActivity.class);
        PendingIntent pendingIntent;

        // FLAG_IMMUTABLE exists only from API 23, so older versions pass no flags.
        if (ResourceUtils.isAtLeastSdk(23)) {
            pendingIntent = PendingIntent.getActivity(ctx, 0, mainActivityIntent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(ctx, 0, mainActivityIntent, 0);
        }

        // This channel id must match the channel created in ScannerNotifications, or Android 8 and
        // later will not show the notification.
        var b = new NotificationCompat.Builder(ctx, "gmmpScannerChannel");
        b.setTicker(ctx.getString(R.string.scan_starting));
        b.setContentText(ctx.getString(R.string.scan_starting));
        b.setContentTitle(ctx.getString(R.string.notification_channel_name));

        b.setSmallIcon(R.drawable.ic_stat_gmmp);
        b.setOngoing(true);
        b.setOnlyAlertOnce(true);

        b.setContentIntent(pendingIntent);
        // Stored so the progress methods can update the same notification.
        builder = b;

        var n = this.notifier;
        if (n != null) { n.notify(1, b.build()); }
    }

    // Updates the progress text at most once every 500 ms.
    public final void throttleProgress(ScanSettings options, ScannerJobData progress) {
        // lastUpdate starts at 0, so the first call always passes. With lastUpdate at 1000 ms, a
        // call at 1500 is skipped and one at 1501 proceeds.
        var now = new Date();
        if ((now.getTime() - lastUpdate) <= 500) { return; }

        // The timestamp is stored before the notification checks, so a call that posts nothing
        // still starts a new 500 ms window.
        lastUpdate = now.getTime();

        var ctx = context;
        if (ctx != null) {
            var contents = ctx.getString(R.string.notification_forced_scan) + ": " +
                    String.format(ctx.getString(R.string.notification_scan_progress),
                            progress.scanCount);

            if (context == null || !options.showNotifications) { return; }

            var n = notifier;
            var b = builder;
            if ((n == null) || (b == null)) { return; }

            b.setContentText(contents);
            n.notify(1, b.build());
        }
    }

    public Context context;
    public NotificationManagerCompat notifier;
    public NotificationCompat.Builder builder;
    public long lastUpdate;

}
