package prirelor.gmmp.data.art;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import prirelor.gmmp.data.cache.DataCache;
import prirelor.gmmp.util.Logger;

import java.io.File;

/**
 * The file scanner's database: the files already scanned, the albums it made (with their art) and
 * the tracks it found. Album art found in a folder is given to the albums whose tracks are there.
 */
public class ArtDatabase extends SQLiteOpenHelper implements DataCache {
    private static final String TAG = "ArtDatabase";
    public static final String NAME = "gmmp_scan.db";

    private SQLiteDatabase db;

    public ArtDatabase(Context context) {
        super(context.getApplicationContext(), NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE scanned (path TEXT PRIMARY KEY, scanned INTEGER NOT NULL DEFAULT 1)");
        db.execSQL("CREATE TABLE albums (_id INTEGER PRIMARY KEY AUTOINCREMENT, album TEXT, year INTEGER, album_art TEXT)");
        db.execSQL("CREATE TABLE tracks (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, artist TEXT, album_artist TEXT,"
                + " album_id INTEGER, genre TEXT, track_no INTEGER, disc_no INTEGER, year INTEGER, length INTEGER,"
                + " path TEXT, rating INTEGER)");
        db.execSQL("CREATE INDEX tracks_path ON tracks (path)");
        db.execSQL("CREATE INDEX tracks_album ON tracks (album_id)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private synchronized SQLiteDatabase db() {
        if (db == null || !db.isOpen()) {
            db = getWritableDatabase();
        }
        return db;
    }

    public void beginTransaction() {
        db().beginTransaction();
    }

    public void setTransactionSuccessful() {
        db().setTransactionSuccessful();
    }

    public void endTransaction() {
        db().endTransaction();
    }

    @Override
    public synchronized void close() {
        db = null;
        super.close();
    }

    public boolean isScanned(String path) {
        Cursor c = db().rawQuery("SELECT scanned FROM scanned WHERE path=?", new String[]{path});
        try {
            return c.moveToFirst() && c.getInt(0) != 0;
        } finally {
            c.close();
        }
    }

    /**
     * Marks one file scanned or not. A path with "%" is a pattern ("%.mp4"): every known file
     * matching it is marked (and its tracks removed when it is marked not scanned).
     */
    public void markScanned(String path, boolean scanned) {
        if (path.indexOf('%') >= 0) {
            ContentValues values = new ContentValues();
            values.put("scanned", scanned ? 1 : 0);
            db().update("scanned", values, "path LIKE ?", new String[]{path});
            if (!scanned) {
                db().delete("tracks", "path LIKE ?", new String[]{path});
            }
            return;
        }
        ContentValues values = new ContentValues();
        values.put("path", path);
        values.put("scanned", scanned ? 1 : 0);
        db().insertWithOnConflict("scanned", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * A new album; its id.
     */
    public long addAlbum(String album, int year, String albumArt) {
        ContentValues values = new ContentValues();
        values.put("album", album);
        values.put("year", year);
        values.put("album_art", albumArt);
        return db().insert("albums", null, values);
    }

    /**
     * The album of that name and year with tracks by the artist (or album artist), -1 if none.
     */
    public long findAlbum(String artist, String album, int year) {
        Cursor c = db().rawQuery("SELECT a._id FROM albums a JOIN tracks t ON t.album_id=a._id"
                + " WHERE a.album=? AND a.year=? AND (t.album_artist=? OR (t.album_artist='' AND t.artist=?)) LIMIT 1",
                new String[]{album, String.valueOf(year), artist, artist});
        try {
            return c.moveToFirst() ? c.getLong(0) : -1L;
        } finally {
            c.close();
        }
    }

    public void addTrack(String title, String artist, String albumArtist, long albumId, String genre, int trackNo,
                         Integer disc, int year, long length, String path, int rating) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("artist", artist);
        values.put("album_artist", albumArtist);
        values.put("album_id", albumId);
        values.put("genre", genre);
        values.put("track_no", trackNo);
        values.put("disc_no", disc);
        values.put("year", year);
        values.put("length", length);
        values.put("path", path);
        values.put("rating", rating);
        db().delete("tracks", "path=?", new String[]{path});
        db().insert("tracks", null, values);
        markScanned(path, true);
    }

    /**
     * An image found in a folder becomes the art of the albums with tracks in that folder that
     * have none yet.
     */
    public void addAlbumArt(String imagePath, String imageName) {
        File parent = new File(imagePath).getParentFile();
        if (parent == null) {
            return;
        }
        String folder = parent.getAbsolutePath() + "/";
        db().execSQL("UPDATE albums SET album_art=? WHERE (album_art IS NULL OR album_art='') AND _id IN"
                        + " (SELECT album_id FROM tracks WHERE path LIKE ? AND path NOT LIKE ?)",
                new Object[]{imagePath, folder + "%", folder + "%/%"});
    }

    /**
     * Art found for an album (by its id) where it has none yet.
     */
    public void addAlbumArtFor(Long albumId, String albumArt) {
        if (albumId == null || albumArt == null) {
            return;
        }
        db().execSQL("UPDATE albums SET album_art=? WHERE _id=? AND (album_art IS NULL OR album_art='')",
                new Object[]{albumArt, albumId});
    }

    public void setAlbumArt(long albumId, String albumArt) {
        ContentValues values = new ContentValues();
        values.put("album_art", albumArt);
        db().update("albums", values, "_id=?", new String[]{String.valueOf(albumId)});
    }

    /**
     * Removes the tracks whose files are gone, and albums left without tracks; the number of
     * tracks removed.
     */
    public int cleanDb() {
        int removed = 0;
        Cursor c = db().rawQuery("SELECT path FROM tracks", null);
        try {
            while (c.moveToNext()) {
                String path = c.getString(0);
                if (path != null && !new File(path).exists()) {
                    removed += db().delete("tracks", "path=?", new String[]{path});
                    db().delete("scanned", "path=?", new String[]{path});
                }
            }
        } finally {
            c.close();
        }
        db().execSQL("DELETE FROM albums WHERE _id NOT IN (SELECT DISTINCT album_id FROM tracks)");
        return removed;
    }

    /**
     * Forgets everything under the folder; the number of tracks removed.
     */
    public int deleteFolder(String folder) {
        String prefix = folder.endsWith("/") ? folder : folder + "/";
        db().delete("scanned", "path LIKE ?", new String[]{prefix + "%"});
        int removed = db().delete("tracks", "path LIKE ?", new String[]{prefix + "%"});
        db().execSQL("DELETE FROM albums WHERE _id NOT IN (SELECT DISTINCT album_id FROM tracks)");
        return removed;
    }

    public void deleteAll() {
        db().delete("tracks", null, null);
        db().delete("albums", null, null);
        db().delete("scanned", null, null);
    }

    public void optimize() {
        try {
            db().execSQL("ANALYZE");
        } catch (RuntimeException e) {
            Logger.error(TAG, "optimize failed: " + e);
        }
    }

    /**
     * Looks for art for the albums that have none, in the folders of their tracks.
     */
    public void update() {
        Cursor c = db().rawQuery("SELECT DISTINCT t.path FROM tracks t JOIN albums a ON t.album_id=a._id"
                + " WHERE a.album_art IS NULL OR a.album_art=''", null);
        try {
            while (c.moveToNext()) {
                File parent = new File(c.getString(0)).getParentFile();
                File[] images = parent != null ? parent.listFiles(new prirelor.gmmp.util.ImageFileFilter()) : null;
                if (images != null && images.length > 0) {
                    addAlbumArt(images[0].getAbsolutePath(), images[0].getName());
                }
            }
        } finally {
            c.close();
        }
    }
}
