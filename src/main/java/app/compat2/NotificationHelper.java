/*
 * Static helpers for notification channels: building the playback channel, looking up another
 * channel by its id, hiding a channel's launcher badge, and querying a broadcast through a
 * receiver call with the flag value 4.
 */
package app.compat2;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public final class NotificationHelper {

    public static NotificationChannel createPlaybackChannel() {
        // A low importance, so the playback channel makes no sound.
        return new NotificationChannel("gmmpMusicChannel", "Playback Channel", NotificationManager.IMPORTANCE_LOW);
    }

    public static NotificationChannel getAvailabilityChannel(NotificationManager notificationManager) {
        return notificationManager.getNotificationChannel("com.google.android.gms.availability");
    }

    public static Intent registerNotExported(Context context, IntentFilter intentFilter) {
        // Passing a null receiver registers nothing; the call only returns the last sticky Intent
        // that matches the filter, or null when there is none.
        return context.registerReceiver(null, intentFilter, 4);
    }

    public static void disableBadge(NotificationChannel channel) {
        channel.setShowBadge(false);
    }
}
