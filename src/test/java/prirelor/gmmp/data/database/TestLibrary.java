package prirelor.gmmp.data.database;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import app.media.Playable;
import prirelor.gmmp.playback.service.MusicService;

/** Test setup: a started music service and library rows for files (call off the main thread). */
public final class TestLibrary {
    private TestLibrary() { }

    /**
     * A fresh install's library: the program keeps its database in a static, which outlives a test
     * in this host; the next use opens the (empty) database of this test's application.
     */
    public static void freshLibrary() {
        GMDatabase.instance = null;
    }

    /** The device's shared storage (where music lives), made in a temporary folder. */
    public static File sharedStorage() throws IOException {
        java.nio.file.Path storage = java.nio.file.Files.createTempDirectory("storage");
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(storage);
        org.robolectric.shadows.ShadowEnvironment.addExternalDir(storage.toString());
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        return storage.toFile();
    }

    /** A short silent MP3 (MPEG-1 layer III frames, 128 kbit/s, 44.1 kHz), about 26 ms a frame. */
    public static File silentMp3(File f, int frames) throws IOException {
        try (FileOutputStream o = new FileOutputStream(f)) {
            byte[] frame = new byte[417];
            frame[0] = (byte) 0xFF; frame[1] = (byte) 0xFB; frame[2] = (byte) 0x90; frame[3] = (byte) 0x44;
            for (int i = 0; i < frames; i++) o.write(frame);
        }
        return f;
    }

    /**
     * Lets the device's content resolver write the file's URI: this host's own path needs java.io opened
     * (Java 17 module rules), so the file is opened directly.
     */
    public static void writable(File f) {
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver())
                .registerOutputStreamSupplier(android.net.Uri.fromFile(f), () -> {
                    try {
                        return new FileOutputStream(f);
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                });
    }

    /** Adds album, artist and track rows for the file and returns the track as the program plays it. */
    public static Playable addTrack(GMDatabase db, String title, String path, int durationMs) {
        // Robolectric's media player plays what it is told of: a file of this length.
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(path),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(durationMs, 0));
        db.getOpenHelper().getWritableDatabase().execSQL(
                "INSERT INTO albums(album, album_sort, album_year, album_rating, album_date_added) VALUES(?, ?, 0, 0, 0)",
                new Object[] {title + " Album", title + " Album"});
        long albumId = lastAlbumId(db);
        long id = db.trackDao().insertTrack(new data.model.Track2(title, 1, 1, albumId, 2000, durationMs, 0, 0, 0,
                path, new Date(), new Date(0), new Date(), 0));
        // The track's artist, who is also the album's artist.
        androidx.sqlite.db.SupportSQLiteDatabase sql = db.getOpenHelper().getWritableDatabase();
        sql.execSQL("INSERT INTO artists(artist, artist_sort, artist_rating, artist_date_added) VALUES(?, ?, 0, 0)",
                new Object[] {title + " Artist", title + " Artist"});
        long artistId = lastId(db, "SELECT max(artist_id) FROM artists");
        sql.execSQL("INSERT INTO artist_tracks(artist_id, song_id) VALUES(?, ?)", new Object[] {artistId, id});
        sql.execSQL("INSERT INTO albumartist_albums(artist_id, album_id) VALUES(?, ?)", new Object[] {artistId, albumId});
        sql.execSQL("INSERT INTO artist_albums(artist_id, album_id) VALUES(?, ?)", new Object[] {artistId, albumId});
        for (Object row : db.trackDao().getAllTracks()) {
            if (((data.model.Track2) row).songId == id) return ((data.model.Track2) row).getPayload();
        }
        throw new IllegalStateException("track row " + id + " not found");
    }

    private static long lastAlbumId(GMDatabase db) {
        return lastId(db, "SELECT max(album_id) FROM albums");
    }

    private static long lastId(GMDatabase db, String query) {
        try (android.database.Cursor c = db.getOpenHelper().getWritableDatabase().query(query)) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    /**
     * Creates the music service as the system does and waits until its start-up (components
     * started, start-up track looked up in the still empty library) is over.
     */
    public static MusicService startService() throws Exception {
        MusicService service = org.robolectric.Robolectric.buildService(MusicService.class).create().get();
        for (int i = 0; i < 750 && !service.getServiceState().isRunning(); i++) Thread.sleep(20);
        for (int i = 0; i < 3; i++) {
            onService(service, () -> null);
            Thread.sleep(100);
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
        }
        return service;
    }

    /** Runs the block on the service's own executor (where the program handles its events) and waits. */
    public static <T> T onService(MusicService service, java.util.concurrent.Callable<T> block) throws Exception {
        return service.getExecutor().submit(block).get();
    }
}
