package app.scanner;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.storage.MediaPaths;
import app.tags.AudioTag;
import app.tags.AudioTagCache;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;
import prirelor.gmmp.data.database.GMDatabase;
import prirelor.gmmp.LibraryFixture;
import prirelor.gmmp.R;
import prirelor.gmmp.data.database.TestLibrary;

/**
 * The scan the program starts at its first start reads the music folder's files into the library; the
 * settings' "Scan the library now" reads files added since.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryScanTest {

    /** Boots the program as a device would. */
    public static Activity start() throws Exception {
        return prirelor.gmmp.Launcher.start();
    }

    /** A short silent MP3 at [f] and its tag with title, artist and album (when given) set; the caller adds more and saves. */
    public static AudioTag mp3Tag(File f, String title, String artist, String album) throws IOException {
        f.getParentFile().mkdirs();
        TestLibrary.silentMp3(f, 200);
        AudioTag tag = AudioTagCache.factory.createTag(f.getPath());
        tag.setTrackName(title);
        tag.setArtist(artist);
        if (album != null) tag.setAlbum(album);
        return tag;
    }

    /** The same, the artist also the album artist, with a genre: tagged as most of a library is. */
    public static AudioTag mp3Tag(File f, String title, String artist, String album, String genre) throws IOException {
        AudioTag tag = mp3Tag(f, title, artist, album);
        tag.setAlbumArtist(artist);
        tag.setGenre(genre);
        return tag;
    }

    /** Saves the tag into its file. */
    public static void save(AudioTag tag) throws IOException {
        if (!tag.save()) throw new IOException("tag not saved");
    }

    /** A short silent MP3 with the given tags. */
    public static File taggedMp3(File f, String title, String artist, String album, int trackNo) throws IOException {
        AudioTag tag = mp3Tag(f, title, artist, album);
        tag.setTrackNo(trackNo);
        save(tag);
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
            AudioTag tag = mp3Tag(new File(music, t[1] + "/" + t[2] + "/" + (i + 1) + ".mp3"), t[0], t[1], t[2]);
            tag.setTrackNo(i + 1);
            if (t.length > 3) tag.setGenre(t[3]);
            save(tag);
        }
        Activity a = start();
        awaitScanThread();
        return a;
    }

    /** Writes music into the program's music folder. */
    public interface Music {
        void write(File folder) throws Exception;
    }

    /**
     * Boots the program with its first scan held until [music] is written into the program's own music
     * folder (known once it runs), then waits for that scan; returns the launcher activity.
     */
    public static Activity startWithMusic(Music music) throws Exception {
        CountDownLatch hold = new CountDownLatch(1);
        Schedulers.single().scheduleDirect(() -> { try { hold.await(60, TimeUnit.SECONDS); } catch (InterruptedException e) { } });
        Activity c = start();
        File folder = new File(String.valueOf(MediaPaths.musicDirectories().iterator().next()));
        folder.mkdirs();
        music.write(folder);
        hold.countDown();
        awaitScanThread();
        return c;
    }

    /** The host's media player is told how long the file lasts (a device decodes it): 60 s. */
    public static void playable(File f) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    @Test
    public void theFirstStartScansTheMusicFolderIntoTheLibrary() throws Exception {
        Activity a = startWithSongs("First Song|The Artist|The Album", "Second Song|The Artist|The Album", "Third Song||The Album");

        assertEquals("First Song|1|The Album\nSecond Song|2|The Album\nThird Song|3|The Album\n", query(a,
                "SELECT track_name, track_no, album FROM tracks JOIN albums USING (album_id) ORDER BY track_no"));
        // A song without artist and album-artist tags is linked to "Unknown Artist".
        assertEquals("The Artist|1\nThe Artist|2\nUnknown Artist|3\n", query(a, "SELECT artist, track_no FROM artists"
                + " JOIN artist_tracks USING (artist_id) JOIN tracks USING (song_id) ORDER BY track_no"));

        // The songs have no album-artist and no genre tag; the full track (notification, now playing) keeps its artist.
        long id = Long.parseLong(query(a, "SELECT song_id FROM tracks WHERE track_no = 1").trim());
        assertEquals("The Artist", Single.fromCallable(() -> GMDatabase.Builder.getInstance(a).getLyricsDao().getTrackById(id))
                .subscribeOn(Schedulers.io()).blockingGet().artist);

        // Settings › Library scan › "Scan the library now" reads a file added since.
        taggedMp3(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "4.mp3"),
                "Fourth Song", "The Artist", "The Album", 4);
        ((BottomNavigationView) a.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.tab_settings);
        LibraryFixture.idle(500);
        LibraryFixture.tapRow(a, "Library scan", "Scan the library now");
        LibraryFixture.tapRow(a, "Scan the library now");
        String sql = "SELECT track_name FROM tracks WHERE track_no = 4";
        for (int i = 0; i < 150 && query(a, sql).isEmpty(); i++) LibraryFixture.idle(100);
        assertEquals("Fourth Song\n", query(a, sql));
    }
}
