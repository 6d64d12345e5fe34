/*
 * Walks every album in the library on the service's worker thread, fetching art for each while a
 * notification shows percent progress, then marks that notification finished. onStart caches the
 * NotificationManager before the base class queues the intent. onHandleIntent holds a partial wake
 * lock around showNotification, downloadAlbumArt and showFinishedNotification, which share
 * notificationBuilder and notification id 3. showNotification must create the builder before any
 * progress or finished update uses it.
 */
package prirelor.gmmp.data.art;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.PowerManager;
import androidx.core.app.NotificationCompat;

import prirelor.gmmp.R;
import prirelor.gmmp.activities.MainActivity;
import prirelor.gmmp.data.DataManager;
import prirelor.gmmp.data.query.MediaQuery;
import prirelor.gmmp.loaders.LibraryCursorLoader;
import prirelor.gmmp.util.Logger;

/**
 * Service to download all of the album art for all the albums in the library
 */
public class AlbumArtDownloadService extends IntentService {

    NotificationManager notificationManager;
    NotificationCompat.Builder notificationBuilder;

    public AlbumArtDownloadService() {
        super("AlbumArtService");
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // Set before super.onStart, which hands the intent to the worker thread, so the manager
        // exists by the time onHandleIntent runs.
        notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        super.onStart(intent, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock =
                powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "AlbumArtService");
        // A partial wake lock keeps the CPU running with the screen off while albums are fetched;
        // the finally block releases it even when a step throws.
        wakeLock.acquire();

        try {
            showNotification();
            downloadAlbumArt();
            showFinishedNotification();
        } catch (Throwable t) {
            Logger.exception("AlbumArtService", t);
        } finally {
            wakeLock.release();
        }
    }

    private void showNotification() {
        PendingIntent contentIntent =
                PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), 0);
        notificationBuilder = new NotificationCompat.Builder(this)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.notif_scan_album_art))
                .setTicker(getString(R.string.notif_album_art_service_started))
                .setSmallIcon(R.drawable.ic_status)
                .setAutoCancel(true)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setContentIntent(contentIntent);
        // Id 3 is also used by updateNotificationText, so later updates replace this notification
        // instead of adding new ones.
        notificationManager.notify(3, notificationBuilder.build());
    }

    private void downloadAlbumArt() {
        MediaQuery mediaQuery = DataManager.getInstance().getMediaQuery();
        Cursor cursor = null;
        try {
            cursor = mediaQuery.queryAlbums(this);

            int artistColumnIndex = cursor.getColumnIndex("artist");
            int albumColumnIndex = cursor.getColumnIndex("album");
            int albumIdColumnIndex = cursor.getColumnIndex("album_id");
            int rowCount = cursor.getCount();

            int rowNumber = 0;
            while (cursor.moveToNext()) {
                // Progress is posted before each row is handled, so it starts at 0 and never shows
                // 100. With rowCount 4 the values are 0, 25, 50 and 75. An empty cursor never
                // enters the loop, so rowCount is never a divisor of zero here.
                updateProgress((rowNumber * 100) / rowCount);

                String artistString = cursor.getString(artistColumnIndex);
                String albumString = cursor.getString(albumColumnIndex);
                long albumId = cursor.getLong(albumIdColumnIndex);
                AlbumNameFormatter.fetchAlbumArt(this, albumId, artistString, albumString, true, true);

                rowNumber++;
            }

            // Observers of LibraryCursorLoader.NOTIFY_URI are told to reload once every album has
            // been tried. This is skipped if the loop throws.
            getContentResolver().notifyChange(LibraryCursorLoader.NOTIFY_URI, null);
        } catch (Throwable t) {
            Logger.exception("AlbumArtService", t);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void showFinishedNotification() {
        // The notification stops being ongoing so the user can dismiss it; it was built with
        // auto-cancel, so a tap also clears it.
        notificationBuilder.setOngoing(false);
        updateNotificationText(getString(R.string.notif_album_art_service_finished));
    }

    private void updateProgress(int percentComplete) {
        String progressText = String.format(getString(R.string.notif_percent_complete), percentComplete);
        updateNotificationText(progressText);
    }

    private void updateNotificationText(String text) {
        notificationBuilder.setContentText(text);
        notificationManager.notify(3, notificationBuilder.build());
    }
}
