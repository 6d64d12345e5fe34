package app.fentebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.core.ServiceConnections;
import app.event.GenericEvent;
import app.event.CountEvent;
import app.storage.MediaPaths;
import app.tags.AudioTag;
import app.tags.AudioTagCache;
import io.reactivex.rxjava3.schedulers.Schedulers;
import prirelor.gmmp.data.database.GMDatabase;
import prirelor.gmmp.playback.service.MusicService;

/** Job 29: Auto DJ fills the queue with random library tracks and keeps tracks queued ahead as playback moves on. */
@RunWith(RobolectricTestRunner.class)
public class AutoDjTest {
    static Activity start() throws Exception {
        java.lang.reflect.Method m = Class.forName("prirelor.gmmp.Launcher").getDeclaredMethod("start");
        m.setAccessible(true);
        return (Activity) m.invoke(null);
    }

    static void awaitScanThread() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        Schedulers.single().scheduleDirect(done::countDown);
        done.await(60, TimeUnit.SECONDS);
    }

    /** The queued track ids in queue order. */
    static List<Long> queue(Context c) {
        List<Long> ids = new ArrayList<>();
        try (Cursor q = GMDatabase.getInstance(c).getOpenHelper().getReadableDatabase()
                .query("SELECT queue_track_id FROM queue_table ORDER BY queue_position")) {
            while (q.moveToNext()) ids.add(q.getLong(0));
        }
        return ids;
    }

    static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 250 && !done.call(); i++) { ShadowLooper.idleMainLooper(); Thread.sleep(20); }
        assertTrue("in time", done.call());
    }

    @Test
    public void autoDjQueuesRandomTracksAndTopsUp() throws Exception {
        CountDownLatch hold = new CountDownLatch(1);
        Schedulers.single().scheduleDirect(() -> { try { hold.await(60, TimeUnit.SECONDS); } catch (InterruptedException e) { } });
        Context c = start().getApplicationContext();
        File music = new File(String.valueOf(MediaPaths.musicDirectories().iterator().next()));
        music.mkdirs();
        byte[] frame = new byte[417];
        frame[0] = (byte) 0xFF; frame[1] = (byte) 0xFB; frame[2] = (byte) 0x90; frame[3] = (byte) 0x44;
        for (int n = 1; n <= 20; n++) {
            File f = new File(music, "track" + n + ".mp3");
            try (FileOutputStream o = new FileOutputStream(f)) { for (int i = 0; i < 20; i++) o.write(frame); }
            AudioTag tag = AudioTagCache.factory.createTag(f.getPath());
            tag.setTrackName("Track " + n);
            tag.setArtist("Artist");
            tag.setAlbumArtist("Artist");
            tag.setAlbum("Album");
            tag.setGenre("Genre");
            assertTrue(tag.save());
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        hold.countDown();
        awaitScanThread();
        MusicService service = ServiceConnections.getConnection().service;

        // The Auto DJ command: 10 distinct library tracks are queued (the default start size) and play.
        GenericEvent.postAction(204);
        await(() -> queue(c).size() == 10 && service.getPlayer().isPlaying());
        assertEquals("shuffle mode Auto DJ", 2, CountEvent.getCount());
        assertEquals(10, new HashSet<>(queue(c)).size());

        // Moving on to the 8th track keeps 5 tracks queued ahead of it (the default): 3 more are drawn.
        for (int skip = 0; skip < 7; skip++) GenericEvent.postAction(4);
        await(() -> queue(c).size() == 13);
        assertEquals(8, service.getQueueManager().getPosition());
    }
}
