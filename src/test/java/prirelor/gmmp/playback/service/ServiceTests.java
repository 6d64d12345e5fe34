package prirelor.gmmp.playback.service;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import android.database.Cursor;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.core.ServiceConnections;
import data.model.QueueItem;
import app.media.Track2;
import prirelor.gmmp.Launcher;
import prirelor.gmmp.data.database.GMDatabase;

/** Shared steps of the playback tests: start the program, put tracks in its library, wait for its service. */
public final class ServiceTests {
    private ServiceTests() {}

    /** Launcher.start(), then the music service the program bound. */
    public static MusicService start() throws Exception {
        Launcher.start();
        return ServiceConnections.getConnection().service;
    }

    /** Launcher.start(), returning the launcher activity. */
    public static Activity startActivity() throws Exception {
        return Launcher.start();
    }

    /**
     * Library rows for n playable files of one album and artist, named T1..Tn; the host's media player is told that each
     * file lasts 60 s (a device decodes it).
     */
    public static List<Track2> addTracks(int n) throws Exception {
        androidx.sqlite.db.SupportSQLiteDatabase w = GMDatabase.instance.getOpenHelper().getWritableDatabase();
        w.execSQL("INSERT INTO albums (album, album_sort, album_year, album_rating, album_date_added) VALUES (?,?,?,?,?)",
                new Object[] {"Album", "Album", 2000, 0, 0});
        w.execSQL("INSERT INTO artists (artist, artist_sort, artist_rating, artist_date_added) VALUES (?,?,?,?)",
                new Object[] {"Artist", "Artist", 0, 0});
        List<Track2> tracks = new ArrayList<>();
        for (int i = 1; i <= n; i++) {
            File f = File.createTempFile("track" + i + "-", ".mp3");
            try (FileOutputStream o = new FileOutputStream(f)) { o.write(new byte[] {(byte) 0xFF, (byte) 0xFB, (byte) 0x90, 0x44}); }
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
            w.execSQL("INSERT INTO tracks (track_name, track_no, disc_no, album_id, track_year, track_duration, song_rating,"
                    + " playcount, skipcount, track_uri, track_date_added, track_last_played, track_date_updated,"
                    + " track_placeholder) VALUES (?,?,?,(SELECT MAX(album_id) FROM albums),?,?,?,?,?,?,?,?,?,?)",
                    new Object[] {"T" + i, i, 1, 2000, 60000, 0, 0, 0, f.getPath(), 0, 0, 0, 0});
            w.execSQL("INSERT INTO artist_tracks (artist_id, song_id) VALUES ((SELECT MAX(artist_id) FROM artists),"
                    + " (SELECT MAX(song_id) FROM tracks))");
            Cursor c = w.query("SELECT MAX(song_id) FROM tracks");
            c.moveToFirst();
            Track2 t = new Track2(c.getLong(0));
            t.name = "T" + i;
            t.filePath = f.getPath();
            tracks.add(t);
            c.close();
        }
        return tracks;
    }

    /** Runs on the service's own thread, after every event already handed to it. */
    public static <T> T on(MusicService s, Callable<T> c) throws Exception {
        return s.getExecutor().submit(c).get();
    }

    /** The queue's track ids in queue order. */
    public static List<Long> queue(MusicService s) throws Exception {
        List<QueueItem> items = on(s, () -> s.getQueueManager().getQueueDao().loadQueue());
        items.sort((x, y) -> Integer.compare(x.position, y.position));
        List<Long> ids = new ArrayList<>();
        for (QueueItem q : items) ids.add(q.trackId);
        return ids;
    }

    /** Waits (750 rounds of at least 20 ms: 15 s or more) while the main looper runs. */
    public static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 750 && !done.call(); i++) { ShadowLooper.idleMainLooper(); Thread.sleep(20); }
        assertTrue("in time", done.call());
    }
}
