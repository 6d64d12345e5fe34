/*
 * Static one-line wrappers around platform calls for notification channels, date formatting, video
 * audio focus and receiver registration on the music service. They keep no state, and each
 * forwards its arguments directly.
 */
package app.scanner;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.IntentFilter;

import android.widget.VideoView;

import prirelor.gmmp.playback.service.MusicService;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import android.content.BroadcastReceiver;

public final class NotificationHelper {
    public static NotificationChannel getOfflineChannel(NotificationManager notificationManager) {
        // Returns null when no channel with this id has been created on the manager.
        return notificationManager.getNotificationChannel("offline_notification_channel");
    }

    public static String formatDate(LocalDateTime time) {
        // ISO_LOCAL_DATE prints year, month and day with zero padding and drops the time of day.
        return time.format(DateTimeFormatter.ISO_LOCAL_DATE);
    }

    public static void setPrivateVisibility(NotificationChannel channel) {
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
    }

    public static void requestTransientFocus(VideoView view) {
        view.setAudioFocusRequest(2);
    }

    // Flags 3: exported and visible to instant apps.
    public static void registerReceiver(MusicService service, BroadcastReceiver receiver, IntentFilter filter) {
        service.registerReceiver(receiver, filter, 3);
    }

    public static void clearVibration(NotificationChannel channel) {
        // A null pattern removes any custom vibration pattern from the channel.
        channel.setVibrationPattern(null);
    }
}
