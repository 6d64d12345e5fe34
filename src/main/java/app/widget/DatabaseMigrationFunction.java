/*
 * Groups unrelated single-argument callbacks behind one Function1, with the branch picked by an
 * int fixed at construction. The branches refresh the widget from the sticky current-track event,
 * return one value taken from a LocalFile, FileEntry or Track2, log a remote-config success, read
 * playlist_file_table rows into Setting objects, or, for every other kind, rebuild the music
 * library schema on a SupportSQLiteDatabase. Each branch casts the argument to the type it
 * expects, so a wrong argument type raises ClassCastException. Calls share no state beyond the
 * kind field. Failures from any branch reach the caller unchanged through sneakyThrow.
 */
package app.widget;

import app.media.Track2;

import app.util.AppUtils;
import app.text.Strings;

import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.db.SupportSQLiteDatabase;
import app.database.SqlBatch;
import androidx.sqlite.SQLiteStatement;
import app.database.schema.Migrations;

import app.config.RemoteConfig;

import app.event.CurrentTrackEvent;
import org.greenrobot.eventbus.EventBus;

import app.files.FileEntry;
import app.files.LocalFile;

import app.util2.DataUtils;

import data.model.Setting;

import java.util.ArrayList;
import java.util.Date;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * One instance serves one kind. The raw Function1 type lets each branch take and return its own
 * types, so a caller must pass the argument type its kind expects.
 */
public final class DatabaseMigrationFunction implements Function1 {

    /**
     * Selects the branch of invoke on every call and never changes after construction. Values 0 to
     * 13 pick a specific case, and any other value, negative ones included, runs the schema
     * migration in the default branch.
     */
    public final int kind;

    public DatabaseMigrationFunction(int kind) {
        this.kind = kind;
    }


    /**
     * Runs the branch for kind on obj and returns its result as an Object, or Unit.INSTANCE for
     * branches that only act. Every exception, including a ClassCastException from a wrong
     * argument type, leaves through the catch below unchanged.
     */
    @Override
    public final Object invoke(Object obj) {
        try {
            switch (kind) {
                case 0:
                    Integer it = (Integer) obj;
                    CurrentTrackEvent queueTrack;
                    Track2 nowPlayingTrack;
                    // getStickyEvent gives the last CurrentTrackEvent posted as sticky, or null if
                    // none was. A missing event and an event without a track both end with no
                    // widget update.
                    queueTrack = EventBus.getDefault().getStickyEvent(CurrentTrackEvent.class);
                    if (queueTrack != null) {
                        nowPlayingTrack = queueTrack.currentTrack;
                    } else {
                        nowPlayingTrack = null;
                    }
                    if (nowPlayingTrack != null) {
                        // WidgetUpdater is called directly instead of posting on the bus. No other
                        // subscriber receives this event, and the sticky event on the bus stays as
                        // it was.
                        WidgetUpdater.INSTANCE.onEvent(new CurrentTrackEvent(nowPlayingTrack, false));
                    }
                    return Unit.INSTANCE;
                case 1:
                    // Kinds 1, 2, 4 and 11 run the same expression on a LocalFile path, and kinds
                    // 7 and 8 do the same on a FileEntry path.
                    return Strings.lowercase("getDefault(...)", ((LocalFile) obj).getPath(), "toLowerCase(...)");
                case 2:
                    return Strings.lowercase("getDefault(...)", ((LocalFile) obj).getPath(), "toLowerCase(...)");
                case 3:
                    // length() is boxed as Long so the primitive fits the Object return of invoke.
                    return Long.valueOf(((LocalFile) obj).file.length());
                case 4:
                    return Strings.lowercase("getDefault(...)", ((LocalFile) obj).getPath(), "toLowerCase(...)");
                case 5:
                    return ((Track2) obj).mediaType;
                case 6:
                    return ((Track2) obj).name;
                case 7:
                    return Strings.lowercase("getDefault(...)", ((FileEntry) obj).getPath(), "toLowerCase(...)");
                case 8:
                    return Strings.lowercase("getDefault(...)", ((FileEntry) obj).getPath(), "toLowerCase(...)");
                case 9:
                    // Kind 9 returns the FileEntry path as it is, without the Strings.lowercase
                    // step the neighbouring kinds apply.
                    return ((FileEntry) obj).getPath();
                case 10:
                    // Yields true for every entry that is not a directory, boxed for the Object
                    // return.
                    return Boolean.valueOf(!((LocalFile) obj).file.isDirectory());
                case 11:
                    return Strings.lowercase("getDefault(...)", ((LocalFile) obj).getPath(), "toLowerCase(...)");
                case 12:
                    Void it2 = (Void) obj;
                    AppUtils.logDebug(RemoteConfig.INSTANCE, "Remote config fetch successful");
                    return Unit.INSTANCE;
                case 13:
                    SQLiteConnection poller = (SQLiteConnection) obj;
                    String str = "SELECT * FROM playlist_file_table";
                    // The statement is prepared before the try, so a failing prepare throws with
                    // nothing to close. From here on, the finally closes it on every path.
                    SQLiteStatement sqlStatement = poller.prepare(str);
                    ArrayList arrayList;
                    try {
                        // Column positions are looked up by name once, before stepping, so the
                        // reader does not rely on column order. A missing column throws, and the
                        // finally still closes the statement.
                        int columnIndexOrThrow =
                                DataUtils.getColumnIndexOrThrow(sqlStatement, "playlist_file_uri");
                        int columnIndexOrThrow2 =
                                DataUtils.getColumnIndexOrThrow(sqlStatement, "playlist_file_display_name");
                        int columnIndexOrThrow3 =
                                DataUtils.getColumnIndexOrThrow(sqlStatement, "playlist_file_id");
                        arrayList = new ArrayList();
                        // Each step() advances one row and returns false after the last, so an
                        // empty table yields an empty list.
                        while (sqlStatement.step()) {
                            Setting setting = new Setting(
                                    sqlStatement.getText(columnIndexOrThrow),
                                    sqlStatement.getText(columnIndexOrThrow2));
                            // The long id is narrowed to int. An id beyond the int range keeps
                            // only its low 32 bits, e.g. 4294967297 becomes 1.
                            setting.rank = (int) sqlStatement.getLong(columnIndexOrThrow3);
                            arrayList.add(setting);
                        }
                    } finally {
                        sqlStatement.close();
                    }
                    // Rows come back in the order the database returns them, since the query has
                    // no ORDER BY.
                    return arrayList;
                default:
                    // Rebuilds the library schema in one pass. SQLite's ALTER TABLE cannot change
                    // column constraints, so most tables go through the same steps: create a new
                    // table, copy the rows, drop the old table, rename the new one. Statements run
                    // in the order written, and later steps depend on the names set by earlier
                    // ones.
                    SupportSQLiteDatabase it3 = (SupportSQLiteDatabase) obj;
                    // genre_tracks must exist and be filled before the old tracks table is
                    // dropped, because its rows come from the genre_id and song_id columns of the
                    // old tracks. Its song_id foreign key names tracks, which after the rename
                    // below resolves to the rebuilt table.
                    String TABLE_CREATION = "CREATE TABLE genre_tracks (" +
                            "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                            "genre_id INTEGER NOT NULL, " +
                            "song_id INTEGER NOT NULL, " +
                            "FOREIGN KEY(genre_id) REFERENCES genres(genre_id) " +
                            "ON UPDATE NO ACTION ON DELETE NO ACTION , " +
                            "FOREIGN KEY(song_id) REFERENCES tracks(song_id) " +
                            "ON UPDATE NO ACTION ON DELETE CASCADE )";

                    it3.execSQL(TABLE_CREATION);


                    // Copy data from the old table (will drop it later)
                    it3.execSQL(
                            "INSERT INTO "
                                    + "genre_tracks "
                                    + "(genre_id, song_id) "
                                    + "SELECT genre_id, song_id FROM tracks"
                    );

                    // These calls run before the copy into new_tracks, whose copied columns are
                    // all NOT NULL, so a NULL left in tracks would make that INSERT fail. Each
                    // call gives a column and a replacement value: empty text for track_name, zero
                    // for the numeric columns, and 1 for disc_no.
                    Migrations.fillNulls(it3, "track_name", "");
                    Integer zero = 0;
                    Migrations.fillNulls(it3, "track_no", zero);
                    Migrations.fillNulls(it3, "track_year", zero);
                    Migrations.fillNulls(it3, "track_duration", zero);
                    Migrations.fillNulls(it3, "track_date_added", zero);
                    Migrations.fillNulls(it3, "track_last_played", zero);
                    Migrations.fillNulls(it3, "disc_no", 1);

                    // new_tracks adds skipcount, track_date_updated and track_placeholder, each
                    // NOT NULL with DEFAULT 0. The copy below leaves them out, so every migrated
                    // track gets 0 in all three.
                    TABLE_CREATION = "CREATE TABLE new_tracks" +
                            " (song_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                            " track_name TEXT NOT NULL COLLATE NOCASE," +
                            " track_no INTEGER NOT NULL," +
                            " disc_no INTEGER NOT NULL," +
                            " album_id INTEGER NOT NULL," +
                            " track_year INTEGER NOT NULL," +
                            " track_duration INTEGER NOT NULL," +
                            " song_rating INTEGER NOT NULL," +
                            " playcount INTEGER NOT NULL," +
                            " skipcount INTEGER NOT NULL DEFAULT 0," +
                            " track_uri TEXT NOT NULL," +
                            " track_date_added INTEGER NOT NULL," +
                            " track_last_played INTEGER NOT NULL," +
                            " track_date_updated INTEGER NOT NULL DEFAULT 0," +
                            " track_placeholder INTEGER NOT NULL DEFAULT 0," +
                            " FOREIGN KEY(album_id)" +
                            " REFERENCES albums(album_id)" +
                            " ON UPDATE NO ACTION" +
                            " ON DELETE NO ACTION );";

                    it3.execSQL(TABLE_CREATION);

                    // Columns are listed by name on both sides, so the mapping does not depend on
                    // column order in either table. song_id is copied as well, so rows in
                    // genre_tracks, bookmarks and the link tables still match their tracks.
                    String COPY_DATA =
                            "INSERT INTO new_tracks" +
                                    " (song_id," +
                                    " track_name," +
                                    " track_no," +
                                    " disc_no," +
                                    " album_id," +
                                    " track_year," +
                                    " track_duration," +
                                    " song_rating," +
                                    " playcount," +
                                    " track_uri," +
                                    " track_date_added," +
                                    " track_last_played)" +
                                    " SELECT song_id," +
                                    " track_name," +
                                    " track_no," +
                                    " disc_no," +
                                    " album_id," +
                                    " track_year," +
                                    " track_duration," +
                                    " song_rating," +
                                    " playcount," +
                                    " track_uri," +
                                    " track_date_added," +
                                    " track_last_played FROM tracks;";

                    it3.execSQL(COPY_DATA);

                    // new_albums adds album_sort and album_date_added, which the UPDATEs after the
                    // rename fill in.
                    String q_album = "CREATE TABLE new_albums (" +
                            "album_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                            "album TEXT NOT NULL COLLATE NOCASE, " +
                            "album_sort TEXT NOT NULL COLLATE NOCASE DEFAULT '', " +
                            "album_year INTEGER NOT NULL, " +
                            "album_art TEXT, " +
                            "album_rating INTEGER NOT NULL, " +
                            "album_date_added INTEGER NOT NULL DEFAULT 0);";

                    // The old tracks table is dropped only after its rows were copied into
                    // new_tracks and genre_tracks. The rating reset runs on albums before the copy
                    // below, so every migrated album carries album_rating -1.
                    SqlBatch.execAll(it3,
                            "DROP TABLE tracks;",
                            "ALTER TABLE new_tracks RENAME TO tracks;",
                            "UPDATE albums set album_rating=-1",
                            q_album);

                    // album_sort and album_date_added are not copied. They start at '' and 0 from
                    // their defaults until the UPDATEs below run.
                    String query = "INSERT INTO new_albums (album_id, album, album_year, album_art, album_rating) " +
                            "SELECT album_id, album, album_year, album_art, album_rating " +
                            "FROM albums;";
                    it3.execSQL(query);

                    query = "DROP TABLE albums;";
                    it3.execSQL(query);

                    query = "ALTER TABLE new_albums RENAME TO albums;";
                    it3.execSQL(query);

                    // album_sort starts as a copy of album, e.g. an album named 'Blue' gets the
                    // sort text 'Blue'.
                    query = "UPDATE albums SET album_sort = album";
                    it3.execSQL(query);

                    // new Date().getTime() is milliseconds since the epoch. It is read once and
                    // concatenated into the SQL as a number, so every album gets the same value.
                    query = "UPDATE albums SET album_date_added = " + new Date().getTime();
                    it3.execSQL(query);

                    // As with albums, the rating reset runs before the copy, so every migrated
                    // artist has artist_rating -1.
                    it3.execSQL("UPDATE artists set artist_rating=-1");

                    String artists = "CREATE TABLE new_artists (" +
                            "artist_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                            "artist TEXT NOT NULL COLLATE NOCASE, " +
                            "artist_sort TEXT NOT NULL COLLATE NOCASE DEFAULT '', " +
                            "artist_art TEXT, " +
                            "artist_rating INTEGER NOT NULL, " +
                            "artist_date_added INTEGER NOT NULL DEFAULT 0);";

                    // artist_sort and artist_date_added are left to their defaults in the copy,
                    // and the two UPDATEs after the rename set them.
                    SqlBatch.execAll(it3,
                            artists,
                            "INSERT INTO new_artists (artist_id, artist, artist_rating) " +
                                    "SELECT artist_id, artist, artist_rating FROM artists;",
                            "DROP TABLE artists;",
                            "ALTER TABLE new_artists RENAME TO artists;");

                    artists = "UPDATE artists SET artist_sort = artist";
                    it3.execSQL(artists);

                    // This is a separate Date read, so the timestamp can differ from the one given
                    // to albums.
                    artists = "UPDATE artists SET artist_date_added = " + new Date().getTime();
                    it3.execSQL(artists);

                    // genres gains genre_date_added the same way. genre_id values are copied, so
                    // genre_tracks rows keep pointing at the same genres.
                    String genre =
                            "CREATE TABLE new_genres (" +
                                    "genre_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                                    "genre TEXT NOT NULL COLLATE NOCASE, " +
                                    "genre_date_added INTEGER NOT NULL DEFAULT 0);";
                    it3.execSQL(genre);

                    genre = "INSERT INTO new_genres (genre_id, genre) " +
                            "SELECT genre_id, genre FROM genres;";
                    it3.execSQL(genre);

                    genre = "DROP TABLE genres;";
                    it3.execSQL(genre);

                    genre = "ALTER TABLE new_genres RENAME TO genres;";
                    it3.execSQL(genre);

                    genre = "UPDATE genres SET genre_date_added = " + new Date().getTime();
                    it3.execSQL(genre);

                    // artist_albums, artist_tracks and albumartist_albums get the same rebuild.
                    // Only artist_id and album_id or song_id are copied, so each row receives a
                    // newly generated id.
                    String artist_albums =
                            "CREATE TABLE new_artist_albums (" +
                                    "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                                    " artist_id INTEGER NOT NULL," +
                                    " album_id INTEGER NOT NULL," +
                                    " FOREIGN KEY(artist_id) REFERENCES artists(artist_id)" +
                                    " ON UPDATE NO ACTION ON DELETE NO ACTION ," +
                                    " FOREIGN KEY(album_id) REFERENCES albums(album_id)" +
                                    " ON UPDATE NO ACTION ON DELETE CASCADE )";

                    it3.execSQL(artist_albums);

                    artist_albums =
                            "INSERT INTO new_artist_albums (artist_id, album_id)" +
                                    " SELECT artist_id, album_id FROM artist_albums";

                    it3.execSQL(artist_albums);

                    artist_albums = "DROP TABLE artist_albums;";
                    it3.execSQL(artist_albums);

                    artist_albums = "ALTER TABLE new_artist_albums RENAME TO artist_albums";
                    it3.execSQL(artist_albums);

                    // The song_id keys still match here because song_id was kept when tracks was
                    // rebuilt.
                    String artist_tracks =
                            "CREATE TABLE new_artist_tracks (" +
                                    "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                                    " artist_id INTEGER NOT NULL," +
                                    " song_id INTEGER NOT NULL," +
                                    " FOREIGN KEY(artist_id) REFERENCES artists(artist_id)" +
                                    " ON UPDATE NO ACTION ON DELETE NO ACTION ," +
                                    " FOREIGN KEY(song_id) REFERENCES tracks(song_id)" +
                                    " ON UPDATE NO ACTION ON DELETE CASCADE )";

                    it3.execSQL(artist_tracks);

                    artist_tracks =
                            "INSERT INTO new_artist_tracks (artist_id, song_id)" +
                                    " SELECT artist_id, song_id FROM artist_tracks";

                    it3.execSQL(artist_tracks);

                    artist_tracks = "DROP TABLE artist_tracks;";
                    it3.execSQL(artist_tracks);

                    artist_tracks = "ALTER TABLE new_artist_tracks RENAME TO artist_tracks";
                    it3.execSQL(artist_tracks);

                    String albumArtistAlbums =
                            "CREATE TABLE new_albumartist_albums (" +
                                    "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                                    " artist_id INTEGER NOT NULL," +
                                    " album_id INTEGER NOT NULL," +
                                    " FOREIGN KEY(artist_id) REFERENCES artists(artist_id)" +
                                    " ON UPDATE NO ACTION ON DELETE NO ACTION ," +
                                    " FOREIGN KEY(album_id) REFERENCES albums(album_id)" +
                                    " ON UPDATE NO ACTION ON DELETE CASCADE )";

                    SqlBatch.execAll(it3,
                            albumArtistAlbums,
                            "INSERT INTO new_albumartist_albums (artist_id, album_id)" +
                                    " SELECT artist_id, album_id FROM albumartist_albums",
                            "DROP TABLE albumartist_albums;",
                            "ALTER TABLE new_albumartist_albums RENAME TO albumartist_albums");

                    String new_bookmarks =
                            "CREATE TABLE new_bookmarks" +
                                    " (bookmark_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                                    "song_id INTEGER NOT NULL," +
                                    "bookmark_time INTEGER NOT NULL," +
                                    " FOREIGN KEY(song_id)" +
                                    " REFERENCES" +
                                    " tracks(song_id)" +
                                    " ON DELETE CASCADE);";

                    // bookmark_id is copied along with the data, so existing bookmark ids survive
                    // the rebuild.
                    SqlBatch.execAll(it3,
                            new_bookmarks,
                            "INSERT INTO new_bookmarks" +
                                    " (bookmark_id,song_id,bookmark_time)" +
                                    " SELECT bookmark_id,song_id,bookmark_time FROM bookmarks",
                            "DROP TABLE bookmarks;",
                            "ALTER TABLE new_bookmarks RENAME TO bookmarks");

                    String create_new_tables =
                            "CREATE TABLE new_playlist_file_table (" +
                                    "playlist_file_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                                    "playlist_file_uri TEXT NOT NULL, " +
                                    "playlist_file_display_name TEXT NOT NULL COLLATE NOCASE);";

                    // SELECT * with no column list maps columns by position. The old
                    // playlist_file_table must therefore have exactly these three columns, in the
                    // order id, uri, display name.
                    SqlBatch.execAll(it3,
                            create_new_tables,
                            "INSERT INTO new_playlist_file_table" +
                                    " SELECT * FROM playlist_file_table;",
                            "DROP TABLE playlist_file_table;",
                            "ALTER TABLE new_playlist_file_table" +
                                    " RENAME TO playlist_file_table;");

                    // queue_shuffle_position is not copied below, so it starts at -1 from its
                    // default for every queue row.
                    String new_queue_table =
                            "CREATE TABLE temp_queue_table (" +
                                    "queue_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                                    "queue_position INTEGER NOT NULL," +
                                    "queue_track_id INTEGER NOT NULL," +
                                    "queue_shuffle_position INTEGER NOT NULL DEFAULT -1," +
                                    "FOREIGN KEY(queue_track_id)" +
                                    " REFERENCES" +
                                    " tracks(song_id)" +
                                    " ON DELETE CASCADE);";

                    // Queue rows come from playlist_table under new column names, and the playlist
                    // ids are kept as queue ids. Positions shift up by one, e.g. a track at
                    // playlist_position 0 ends at queue_position 1.
                    SqlBatch.execAll(it3,
                            new_queue_table,
                            "INSERT INTO temp_queue_table" +
                                    " (queue_id,queue_position,queue_track_id)" +
                                    " SELECT playlist_id,playlist_position,playlist_track_id FROM playlist_table",
                            "UPDATE temp_queue_table SET queue_position=queue_position+1",
                            "DROP TABLE playlist_table");

                    // The temp table takes the name queue_table only after playlist_table is
                    // dropped. The tag tables are dropped without any copy, so their data does not
                    // survive the migration.
                    SqlBatch.execAll(it3,
                            "ALTER TABLE temp_queue_table RENAME TO queue_table",
                            "DROP TABLE album_tags;",
                            "DROP TABLE artist_tags;",
                            "DROP TABLE tags;");

                    // composers and its two link tables are created empty, and nothing is copied
                    // into them here.
                    SqlBatch.execAll(it3,
                            "DROP TABLE song_tags;",
                            "CREATE TABLE composers (" +
                                    "composer_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                                    " composer TEXT NOT NULL COLLATE NOCASE," +
                                    " composer_sort TEXT NOT NULL COLLATE NOCASE," +
                                    " composer_date_added INTEGER NOT NULL);",
                            "CREATE TABLE composer_tracks (" +
                                    "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                                    " composer_id INTEGER NOT NULL," +
                                    " song_id INTEGER NOT NULL," +
                                    " FOREIGN KEY(composer_id)" +
                                    " REFERENCES composers(composer_id)" +
                                    " ON UPDATE NO ACTION ON DELETE NO ACTION ," +
                                    " FOREIGN KEY(song_id)" +
                                    " REFERENCES tracks(song_id)" +
                                    " ON UPDATE NO ACTION ON DELETE CASCADE )",
                            "CREATE TABLE composer_albums (" +
                                    "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                                    " composer_id INTEGER NOT NULL," +
                                    " album_id INTEGER NOT NULL," +
                                    " FOREIGN KEY(composer_id)" +
                                    " REFERENCES composers(composer_id)" +
                                    " ON UPDATE NO ACTION ON DELETE NO ACTION ," +
                                    " FOREIGN KEY(album_id)" +
                                    " REFERENCES albums(album_id)" +
                                    " ON UPDATE NO ACTION ON DELETE CASCADE )");

                    // auto_dj_table, the mbid tables and album_shuffle_table are also created
                    // empty. The unique index allows at most one artist_mbids row per artist_id,
                    // and the one below does the same for album_mbids per album_id.
                    SqlBatch.execAll(it3,
                            "CREATE TABLE auto_dj_table (" +
                                    "auto_dj_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                                    "auto_dj_track_id INTEGER NOT NULL," +
                                    "FOREIGN KEY(auto_dj_track_id)" +
                                    " REFERENCES tracks(song_id)" +
                                    " ON DELETE CASCADE);",
                            "CREATE TABLE IF NOT EXISTS artist_mbids" +
                                    " (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                                    " artist_id INTEGER NOT NULL," +
                                    " mbid TEXT NOT NULL," +
                                    " FOREIGN KEY(artist_id)" +
                                    " REFERENCES artists(artist_id)" +
                                    " ON UPDATE NO ACTION" +
                                    " ON DELETE CASCADE )",
                            "CREATE UNIQUE INDEX index_artist_mbids_artist_id ON" +
                                    " artist_mbids (artist_id)",
                            "CREATE TABLE IF NOT EXISTS album_mbids" +
                                    " (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                                    " album_id INTEGER NOT NULL," +
                                    " mbid TEXT NOT NULL," +
                                    " FOREIGN KEY(album_id)" +
                                    " REFERENCES albums(album_id)" +
                                    " ON UPDATE NO ACTION" +
                                    " ON DELETE CASCADE )");

                    // Index creation starts only once every rebuilt table has its final name,
                    // since an index is bound to the table named when it is created.
                    SqlBatch.execAll(it3,
                            "CREATE UNIQUE INDEX index_album_mbids_album_id ON" +
                                    " album_mbids (album_id)",
                            "CREATE TABLE album_shuffle_table" +
                                    " (album_shuffle_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                                    "album_shuffle_album_id INTEGER NOT NULL," +
                                    "FOREIGN KEY(album_shuffle_album_id)" +
                                    " REFERENCES albums(album_id)" +
                                    " ON DELETE CASCADE);",
                            "CREATE INDEX album_album_idx ON albums(album);",
                            "CREATE INDEX albumartistalbum_artist_idx ON albumartist_albums(artist_id);");

                    // In SQLite, dropping a table also drops its indexes. The rebuilt tables
                    // therefore have none until these statements run, and the index names are free
                    // to use.
                    SqlBatch.execAll(it3,
                            "CREATE INDEX albumartistalbum_album_idx ON albumartist_albums(album_id);",
                            "CREATE INDEX albumshufflealbum_album_idx ON album_shuffle_table(album_shuffle_album_id);",
                            "CREATE INDEX artist_artist_idx ON artists(artist);",
                            "CREATE INDEX artistalbum_artist_idx ON artist_albums(artist_id);");

                    SqlBatch.execAll(it3,
                            "CREATE INDEX artistalbum_album_idx ON artist_albums(album_id);",
                            "CREATE INDEX artisttrack_artist_idx ON artist_tracks(artist_id);",
                            "CREATE INDEX artisttrack_track_idx ON artist_tracks(song_id);",
                            "CREATE INDEX autodjtrack_track_idx ON auto_dj_table(auto_dj_track_id);");

                    SqlBatch.execAll(it3,
                            "CREATE INDEX bookmarker_track_idx ON bookmarks(song_id);",
                            "CREATE INDEX composer_composer_idx ON composers(composer);",
                            "CREATE INDEX composertrack_composer_idx ON composer_tracks(composer_id);",
                            "CREATE INDEX composertrack_track_idx ON composer_tracks(song_id);");

                    SqlBatch.execAll(it3,
                            "CREATE INDEX composeralbum_composer_idx ON composer_albums(composer_id);",
                            "CREATE INDEX composeralbum_album_idx ON composer_albums(album_id);",
                            "CREATE INDEX genre_genre_idx ON genres(genre);",
                            "CREATE INDEX genretrack_genre_idx ON genre_tracks(genre_id);");

                    // The unique index on playlist_file_uri makes any later insert of a uri
                    // already stored fail. It also fails here if the copied rows already hold a
                    // duplicate uri.
                    SqlBatch.execAll(it3,
                            "CREATE INDEX genretrack_track_idx ON genre_tracks(song_id);",
                            "CREATE UNIQUE INDEX index_playlist_file_table_playlist_file_uri ON playlist_file_table (playlist_file_uri)",
                            "CREATE INDEX queuetrack_track_idx ON queue_table (queue_track_id)",
                            "CREATE INDEX track_album_idx ON tracks(album_id);");

                    query = "CREATE INDEX track_trackuri_idx ON tracks(track_uri);";
                    it3.execSQL(query);
                    // Unit.INSTANCE is returned only after every statement has succeeded. The
                    // first failing statement throws through the catch, and the statements after
                    // it never run.
                    return Unit.INSTANCE;
            }
        } catch (Throwable th) {
            // sneakyThrow never returns. The throw here only marks this path as ending, and the
            // original Throwable reaches the caller unwrapped.
            throw sneakyThrow(th);
        }
    }

    // Lets checked exceptions from the database calls pass through invoke() undeclared
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so it never fails and the throwable is thrown
        // unchanged.
        throw (T) thrown;
    }
}
