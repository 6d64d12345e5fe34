package app.scanner;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.database.Cursor;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import app.tags.AudioTag;
import app.tags.AudioTagCache;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;
import prirelor.gmmp.data.database.GMDatabase;

/** Job 1: the scan the program starts at its first start reads the music folder's files into the library. */
@RunWith(RobolectricTestRunner.class)
public class LibraryScanTest {

    /** Boots the program as a device would. */
    public static Activity start() throws Exception {
        return prirelor.gmmp.Launcher.start();
    }

    /** A short silent MP3 (as in TagEditTest) with the given tags. */
    public static File taggedMp3(File f, String title, String artist, String album, int trackNo) throws IOException {
        f.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(f)) {
            byte[] frame = new byte[417];
            frame[0] = (byte) 0xFF; frame[1] = (byte) 0xFB; frame[2] = (byte) 0x90; frame[3] = (byte) 0x44;
            for (int i = 0; i < 200; i++) o.write(frame);
        }
        AudioTag tag = AudioTagCache.factory.createTag(f.getPath());
        tag.setTrackName(title);
        tag.setArtist(artist);
        tag.setAlbum(album);
        tag.setTrackNo(trackNo);
        if (!tag.save()) throw new IOException("tag not saved: " + f);
        return f;
    }

    /** Waits until the scan thread has run everything queued on it so far. */
    public static void awaitScanThread() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        Schedulers.single().scheduleDirect(done::countDown);
        done.await(60, TimeUnit.SECONDS);
    }

    /** The rows of a query, one line each, columns joined by '|' (read off the main thread, as Room asks). */
    public static String query(Activity a, String sql) {
        return Single.fromCallable(() -> rows(a, sql)).subscribeOn(Schedulers.io()).blockingGet();
    }

    static String rows(Activity a, String sql) {
        try (Cursor c = GMDatabase.Builder.getInstance(a.getApplicationContext()).query(sql, null)) {
            StringBuilder out = new StringBuilder();
            while (c.moveToNext()) {
                for (int i = 0; i < c.getColumnCount(); i++) out.append(i == 0 ? "" : "|").append(c.getString(i));
                out.append('\n');
            }
            return out.toString();
        }
    }

    /**
     * The device's public music folder, made empty (Launcher sets up shared storage but no public folder;
     * on a device the public music folder lies in shared storage).
     */
    public static File musicFolder() throws IOException {
        java.nio.file.Path shared = java.nio.file.Files.createTempDirectory("shared");
        ShadowEnvironment.setExternalStoragePublicDirectory(shared);
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
    }

    /** Boots the program with the given songs ("title|artist|album" or "title|artist|album|genre" each) in the music folder, and waits for its first scan. */
    public static Activity startWithSongs(String... songs) throws Exception {
        File music = musicFolder();
        for (int i = 0; i < songs.length; i++) {
            String[] t = songs[i].split("\\|");
            File f = taggedMp3(new File(music, t[1] + "/" + t[2] + "/" + (i + 1) + ".mp3"), t[0], t[1], t[2], i + 1);
            if (t.length > 3) {
                AudioTag tag = AudioTagCache.factory.createTag(f.getPath());
                tag.setGenre(t[3]);
                if (!tag.save()) throw new IOException("tag not saved: " + f);
            }
        }
        Activity a = start();
        awaitScanThread();
        return a;
    }

    @Test
    public void theFirstStartScansTheMusicFolderIntoTheLibrary() throws Exception {
        Activity a = startWithSongs("First Song|The Artist|The Album", "Second Song|The Artist|The Album");

        assertEquals("First Song|1|The Album\nSecond Song|2|The Album\n", query(a,
                "SELECT track_name, track_no, album FROM tracks JOIN albums USING (album_id) ORDER BY track_no"));
        assertEquals("The Artist\n", query(a, "SELECT artist FROM artists"));

        // The songs have no album-artist and no genre tag; the full track (notification, now playing) keeps its artist.
        long id = Long.parseLong(query(a, "SELECT song_id FROM tracks WHERE track_no = 1").trim());
        assertEquals("The Artist", Single.fromCallable(() -> GMDatabase.Builder.getInstance(a).getLyricsDao().getTrackById(id))
                .subscribeOn(Schedulers.io()).blockingGet().artist);
    }
}
