package app.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.core.ServiceConnections;
import app.media3.MediaActions;
import app.smartplaylist.SmartPlaylist;
import app.storage.MediaPaths;
import app.tags.AudioTag;
import app.tags.AudioTagCache;
import io.reactivex.rxjava3.schedulers.Schedulers;
import prirelor.gmmp.playback.service.MusicService;

/** Job 36: while a track plays the service shows a notification with it, and its media session takes pause. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackNotificationTest {
    static Context start() throws Exception {
        java.lang.reflect.Method m = Class.forName("prirelor.gmmp.Launcher").getDeclaredMethod("start");
        m.setAccessible(true);
        return ((android.app.Activity) m.invoke(null)).getApplicationContext();
    }

    static void awaitScanThread() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        Schedulers.single().scheduleDirect(done::countDown);
        done.await(60, TimeUnit.SECONDS);
    }

    @Test
    public void thePlayingTrackIsShownAndControlled() throws Exception {
        CountDownLatch hold = new CountDownLatch(1);
        Schedulers.single().scheduleDirect(() -> { try { hold.await(60, TimeUnit.SECONDS); } catch (InterruptedException e) { } });
        Context c = start();
        File f = new File(String.valueOf(MediaPaths.musicDirectories().iterator().next()), "song.mp3");
        f.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(f)) {
            byte[] frame = new byte[417];
            frame[0] = (byte) 0xFF; frame[1] = (byte) 0xFB; frame[2] = (byte) 0x90; frame[3] = (byte) 0x44;
            for (int i = 0; i < 200; i++) o.write(frame);
        }
        AudioTag tag = AudioTagCache.factory.createTag(f.getPath());
        tag.setTrackName("Night Song");
        tag.setArtist("The Singer");
        tag.setAlbumArtist("The Singer");
        tag.setAlbum("Night Album");
        tag.setGenre("Jazz");
        if (!tag.save()) throw new IOException("tag not saved");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        hold.countDown();
        awaitScanThread();
        MediaActions.dispatchArtworkAction(c, new SmartPlaylist(), 0);

        NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = null;
        for (int i = 0; i < 100 && shown == null; i++) {
            ShadowLooper.idleMainLooper();
            for (Notification n : Shadows.shadowOf(nm).getAllNotifications()) {
                if ("Night Song".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) shown = n;
            }
            Thread.sleep(50);
        }
        assertNotNull(shown);
        assertEquals("The Singer", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)));

        // The media session (lock screen, headsets, other apps) is the notification's, and pausing through it pauses.
        MusicService service = ServiceConnections.getConnection().service;
        assertEquals(service.getMediaSession().getSession().getSessionToken().getToken(),
                shown.extras.getParcelable(Notification.EXTRA_MEDIA_SESSION));
        assertTrue(service.getPlayer().isPlaying());
        service.getMediaSession().onPause();
        for (int i = 0; i < 100 && service.getPlayer().isPlaying(); i++) { ShadowLooper.idleMainLooper(); Thread.sleep(20); }
        assertFalse(service.getPlayer().isPlaying());
    }
}
