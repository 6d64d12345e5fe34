/*
 * Reads the device's audio library through the media content provider and passes it to a
 * caller-supplied ingester in four passes, in this order: artists, albums, album–artist links,
 * then genres with their tracks. Each pass wraps its ingest calls in ingester transactions and
 * marks one successful only when its loop finishes without an exception. It ends the transaction
 * in a finally block, so an error is logged and the remaining passes still run. When no ingester
 * is given, fullScan instead asks the system media scanner to rescan the given locations and
 * ingests nothing.
 */
package prirelor.gmmp.data.scanner;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import prirelor.gmmp.data.ingest.IMusicIngest;
import prirelor.gmmp.util.GMLog;

import java.util.ArrayList;

public class DefaultScanner implements IMusicScanner {

    private static final String TAG = "DefaultScanner";

    /**
     * Held for the object's lifetime; its content resolver serves every query, and the system
     * scanner call needs it as well.
     */
    Context m_Context;

    public DefaultScanner(Context TheContext) {
        m_Context = TheContext;
    }

    /**
     * ScanLocations is read only when Ingester is null; with an ingester, the whole external media
     * store is read whatever locations are passed.
     */
    @Override
    public void fullScan(Uri[] ScanLocations, IMusicIngest Ingester) {
        GMLog.i(TAG, "Starting full scan");

        if (Ingester == null) {
            GMLog.i(TAG, "Ingester is null so send to MediaScanner");
            // Only the path part of each Uri is sent, and the null mime types and callback mean no
            // completion is reported back here.
            for (Uri scan_location : ScanLocations) {
                GMLog.i(TAG, "Sending: " + scan_location.toString());
                // Each location is handed to the system media scanner, so nothing is ingested here
                // in this branch.
                MediaScannerConnection.scanFile(m_Context, new String[]{scan_location.getPath()}, null, null);
            }
        } else {
            GMLog.i(TAG, "Scanning Artists");
            scanMediaStore(Ingester);
            GMLog.i(TAG, "Scan Complete");
        }
    }

    /**
     * Artists and albums reach the ingester before the album–artist links and the tracks that
     * carry their ids.
     */
    private void scanMediaStore(IMusicIngest Ingester) {
        scanArtist(Ingester);
        scanAlbum(Ingester);
        scanArtistAlbum(Ingester);
        scanGenreAndSong(Ingester);
    }

    private void scanArtist(IMusicIngest Ingester) {
        GMLog.i(TAG, "Scanning Artists");
        ContentResolver cr = m_Context.getContentResolver();

        Cursor cursor = cr.query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, new String[]{"_id", "artist"}, null, null, null);

        // An empty artist table skips the transaction entirely, and the cursor is still closed
        // below.
        if (cursor.moveToFirst()) {
            int _id_col = cursor.getColumnIndex("_id");
            int name_col = cursor.getColumnIndex("artist");
            try {
                Ingester.beginTransaction();
                do {
                    long _id = cursor.getLong(_id_col);
                    String name = cursor.getString(name_col);

                    Ingester.ingestArtist(_id, name);
                } while (cursor.moveToNext());

                // Reached only when every row was ingested; an exception skips it, so
                // endTransaction closes an unsuccessful transaction.
                Ingester.setTransactionSuccessful();
            } catch (Exception ex) {
                GMLog.e(TAG, "ingest error", ex);
            } finally {
                Ingester.endTransaction();
            }
        }

        cursor.close();
    }

    private void scanAlbum(IMusicIngest Ingester) {
        GMLog.i(TAG, "Scanning Albums");
        ContentResolver cr = m_Context.getContentResolver();

        Cursor cursor = cr.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, new String[]{"_id", "album", "album_art"}, null, null, null);

        if (cursor.moveToFirst()) {
            int _id_col = cursor.getColumnIndex("_id");
            int name_col = cursor.getColumnIndex("album");
            int album_art_col = cursor.getColumnIndex("album_art");
            try {
                Ingester.beginTransaction();
                do {
                    long _id = cursor.getLong(_id_col);
                    String name = cursor.getString(name_col);
                    // A null album_art value is passed to the ingester as null.
                    String art = cursor.getString(album_art_col);

                    Ingester.ingestAlbum(_id, name, art);
                } while (cursor.moveToNext());

                Ingester.setTransactionSuccessful();
            } catch (Exception ex) {
                GMLog.e(TAG, "ingest error", ex);
            } finally {
                Ingester.endTransaction();
            }
        }

        cursor.close();
    }

    private void scanArtistAlbum(IMusicIngest Ingester) {
        GMLog.i(TAG, "Scanning Artist Albums");
        ContentResolver cr = m_Context.getContentResolver();
        // Artist ids are collected first and that cursor is closed, so only one cursor is open
        // while each artist's albums are queried.
        ArrayList<Long> artists = new ArrayList<Long>();

        Cursor cursor = cr.query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, new String[]{"_id"}, null, null, null);

        if (cursor.moveToFirst()) {
            int artist_id_col = cursor.getColumnIndex("_id");

            do {
                artists.add(cursor.getLong(artist_id_col));
            } while (cursor.moveToNext());
        }
        cursor.close();

        try {
            // One transaction spans all artists, so an error on any one artist leaves the whole
            // link pass unsuccessful.
            Ingester.beginTransaction();

            for (Long artist_id : artists) {
                // Per-artist albums URI: an artist with 3 albums yields 3 ingestAlbumArtist calls
                // with the same artist_id.
                cursor = cr.query(MediaStore.Audio.Artists.Albums.getContentUri("external", artist_id), new String[]{"_id"}, null, null, null);

                if (cursor.moveToFirst()) {
                    int album_id_col = cursor.getColumnIndex("_id");

                    do {
                        long album_id = cursor.getLong(album_id_col);

                        Ingester.ingestAlbumArtist(album_id, artist_id);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }

            Ingester.setTransactionSuccessful();
        } catch (Exception ex) {
            GMLog.e(TAG, "ingest error", ex);
        } finally {
            Ingester.endTransaction();
            // After an exception the failing artist's cursor may still be open; after a normal run
            // it is already closed, hence the isClosed check.
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
    }

    private void scanGenreAndSong(IMusicIngest Ingester) {

        GMLog.i(TAG, "Scanning Genres and Songs");

        // A fresh instance has id 0 and name null, which is what the catch-all entry relies on.
        class GenreStruct {
            public long id;
            public String name;
        }

        ContentResolver cr = m_Context.getContentResolver();
        ArrayList<GenreStruct> genres = new ArrayList<GenreStruct>();
        // Genre 0 (no name) comes first and takes every music track, so that a track in no genre
        // is ingested too; each genre's pass then files its members under that genre.
        genres.add(new GenreStruct());

        Cursor cursor = cr.query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, new String[]{"_id", "name"}, null, null, null);

        if (cursor.moveToFirst()) {
            int _id_col = cursor.getColumnIndex("_id");
            int name_col = cursor.getColumnIndex("name");

            do {
                GenreStruct info = new GenreStruct();
                info.id = cursor.getLong(_id_col);
                info.name = cursor.getString(name_col);
                genres.add(info);

            } while (cursor.moveToNext());
        }
        cursor.close();

        // Each genre gets its own transaction, so a failure in one genre's tracks does not undo
        // the genres already committed.
        for (GenreStruct genre : genres) {

            // Reset so that, if beginTransaction, ingestGenre or the query throws, the finally
            // block does not act on the previous genre's already closed cursor.
            cursor = null;
            try {
                Ingester.beginTransaction();
                // The genre row, including id 0 with a null name, is ingested before any track
                // that refers to it.
                Ingester.ingestGenre(genre.id, genre.name);

                // A track in two genres is ingested once per genre id; the ingester keeps one row
                // per track id, under the last genre.
                cursor = cr.query(genre.id == 0 ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI : MediaStore.Audio.Genres.Members.getContentUri("external", genre.id),  new String[]{"_id",  "artist_id", "album_id", MediaStore.Audio.AudioColumns.DATA, "track", "title", "year", "duration"}, genre.id == 0 ? MediaStore.Audio.Media.IS_MUSIC + "!=0" : null, null, null);

                // A genre with no members still gets its genre row and a successful transaction.
                if (cursor.moveToFirst()) {
                    int album_id_col = cursor.getColumnIndex("album_id");
                    int artist_id_col = cursor.getColumnIndex("artist_id");
                    int track_no_col = cursor.getColumnIndex("track");
                    int title_col = cursor.getColumnIndex("title");
                    int year_col = cursor.getColumnIndex("year");
                    int duration_col = cursor.getColumnIndex("duration");
                    int _id_col = cursor.getColumnIndex("_id");
                    int data_col = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA);

                    do {
                        long album_id = cursor.getLong(album_id_col);
                        long artist_id = cursor.getLong(artist_id_col);
                        // Passed unsplit; for multi-disc sets the provider can encode the disc in
                        // the thousands, such as 2005 for disc 2, track 5.
                        int track_no = cursor.getInt(track_no_col);
                        String title = cursor.getString(title_col);
                        int year = cursor.getInt(year_col);
                        // Duration in milliseconds as stored by the media provider.
                        long duration = cursor.getLong(duration_col);
                        long _id = cursor.getLong(_id_col);
                        // The DATA column holds the file path of the track.
                        String data = cursor.getString(data_col);

                        // The genre id is 0 for tracks from the all-music pass.
                        Ingester.ingestTrack(_id, title, artist_id, album_id, genre.id, track_no, year, duration, data);
                    } while (cursor.moveToNext());
                }

                Ingester.setTransactionSuccessful();
            } catch (Exception ex) {
                GMLog.e(TAG, "ingest error", ex);
            } finally {
                Ingester.endTransaction();
                if (cursor != null)
                    cursor.close();
            }
        }
    }

}
