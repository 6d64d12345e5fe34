package app.database.schema;

import N0.t_2;

import V0.j_2;

import prirelor.gmmp.data.database.GMDatabase_Impl;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

/**
 * Keeps this database's schema in three places that must agree: the CREATE statements in a, the
 * DROP list in b, and the expected table shapes in g. A column, index or foreign key changed in
 * one place but not the others makes the check in g fail for that table.
 */
public final class GMDatabaseDelegate extends t_2 {
    public final GMDatabase_Impl database;

    public GMDatabaseDelegate(GMDatabase_Impl databaseImpl) {
        // The second argument is the same string written into room_master_table at the end of a.
        // Any change to one must be made to the other, or the stored value will no longer equal
        // the one passed here.
        super(22, "5ee8d61416f4e00e5b2e2d953b7b6ea6", "e24cecdefaa6119c0f56309b98451902");
        this.database = databaseImpl;
    }

    /**
     * Every statement uses IF NOT EXISTS, so running this on a file that already has these tables
     * leaves them as they are, even if their shape differs. Differences like that only show up
     * when g compares the tables.
     */
    @Override
    public final void a(Y0.a_2 connection) {
        // The foreign key to albums is declared before albums is created. SQLite accepts this
        // because it checks foreign keys when rows change, not when a table is created. Deleting
        // an album fails while any track still points at it, because tracks uses ON DELETE NO
        // ACTION and d turns enforcement on.
        A5.t_2.h(connection, "CREATE TABLE IF NOT EXISTS `tracks` (`track_name` TEXT NOT NULL COLLATE NOCASE, `track_no` INTEGER NOT NULL, `disc_no` INTEGER NOT NULL, `album_id` INTEGER NOT NULL, `track_year` INTEGER NOT NULL, `track_duration` INTEGER NOT NULL, `song_rating` INTEGER NOT NULL, `playcount` INTEGER NOT NULL, `skipcount` INTEGER NOT NULL, `track_uri` TEXT NOT NULL, `track_date_added` INTEGER NOT NULL, `track_last_played` INTEGER NOT NULL, `track_date_updated` INTEGER NOT NULL, `track_placeholder` INTEGER NOT NULL, `song_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, FOREIGN KEY(`album_id`) REFERENCES `albums`(`album_id`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
        A5.t_2.h(connection, "CREATE INDEX IF NOT EXISTS `track_trackuri_idx` ON `tracks` (`track_uri`)");
        A5.t_2.h(connection, "CREATE INDEX IF NOT EXISTS `track_album_idx` ON `tracks` (`album_id`)");
        A5.t_2.h(connection, "CREATE TABLE IF NOT EXISTS `albums` (`album` TEXT NOT NULL COLLATE NOCASE, `album_sort` TEXT NOT NULL COLLATE NOCASE, `album_year` INTEGER NOT NULL, `album_art` TEXT, `album_rating` INTEGER NOT NULL, `album_date_added` INTEGER NOT NULL, `album_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        A5.t_2.h(connection, "CREATE INDEX IF NOT EXISTS `album_album_idx` ON `albums` (`album`)");
        A5.t_2.h(connection, "CREATE TABLE IF NOT EXISTS `artists` (`artist` TEXT NOT NULL COLLATE NOCASE, `artist_sort` TEXT NOT NULL COLLATE NOCASE, `artist_art` TEXT, `artist_rating` INTEGER NOT NULL, `artist_date_added` INTEGER NOT NULL, `artist_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        A5.t_2.h(connection, "CREATE INDEX IF NOT EXISTS `artist_artist_idx` ON `artists` (`artist`)");
        A5.t_2.h(connection, "CREATE TABLE IF NOT EXISTS `genres` (`genre` TEXT NOT NULL COLLATE NOCASE, `genre_date_added` INTEGER NOT NULL, `genre_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        A5.t_2.h(connection, "CREATE INDEX IF NOT EXISTS `genre_genre_idx` ON `genres` (`genre`)");
        // The relation tables share one rule. The album or track side uses ON DELETE CASCADE, and
        // the artist, genre or composer side uses NO ACTION. Deleting an album removes its
        // artist_albums rows. Deleting an artist that still has artist_albums rows fails instead.
        A5.t_2.h(connection, "CREATE TABLE IF NOT EXISTS `artist_albums` (`artist_id` INTEGER NOT NULL, `album_id` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, FOREIGN KEY(`artist_id`) REFERENCES `artists`(`artist_id`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`album_id`) REFERENCES `albums`(`album_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        A5.t_2.h(connection, "CREATE INDEX IF NOT EXISTS `artistalbum_album_idx` ON `artist_albums` (`album_id`)");
        A5.t_2.h(connection, "CREATE INDEX IF NOT EXISTS `artistalbum_artist_idx` ON `artist_albums` (`artist_id`)");
        A5.t_2.h(connection, "CREATE TABLE IF NOT EXISTS `artist_tracks` (`artist_id` INTEGER NOT NULL, `song_id` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, FOREIGN KEY(`artist_id`) REFERENCES `artists`(`artist_id`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`song_id`) REFERENCES `tracks`(`song_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        A5.t_2.h(connection, "CREATE INDEX IF NOT EXISTS `artisttrack_track_idx` ON `artist_tracks` (`song_id`)");
        A5.t_2.h(connection, "CREATE INDEX IF NOT EXISTS `artisttrack_artist_idx` ON `artist_tracks` (`artist_id`)");
        A5.t_2.h(connection, "CREATE TABLE IF NOT EXISTS `albumartist_albums` (`artist_id` INTEGER NOT NULL, `album_id` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, FOREIGN KEY(`artist_id`) REFERENCES `artists`(`artist_id`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`album_id`) REFERENCES `albums`(`album_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        A5.t_2.h(connection, "CREATE INDEX IF NOT EXISTS `albumartistalbum_album_idx` ON `albumartist_albums` (`album_id`)");
        A5.t_2.h(connection, "CREATE INDEX IF NOT EXISTS `albumartistalbum_artist_idx` ON `albumartist_albums` (`artist_id`)");
        A5.t_2.h(connection, "CREATE TABLE IF NOT EXISTS `genre_tracks` (`genre_id` INTEGER NOT NULL, `song_id` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, FOREIGN KEY(`genre_id`) REFERENCES `genres`(`genre_id`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`song_id`) REFERENCES `tracks`(`song_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        A5.t_2.h(connection, "CREATE INDEX IF NOT EXISTS `genretrack_track_idx` ON `genre_tracks` (`song_id`)");
        A5.t_2.h(connection, "CREATE INDEX IF NOT EXISTS `genretrack_genre_idx` ON `genre_tracks` (`genre_id`)");
        // Bookmarks, queue_table and auto_dj_table also cascade from tracks. Deleting one track
        // removes its bookmarks, queue entries and auto DJ entries along with its artist, genre
        // and composer links.
        A5.t_2.h(connection, "CREATE TABLE IF NOT EXISTS `bookmarks` (`song_id` INTEGER NOT NULL, `bookmark_time` INTEGER NOT NULL, `bookmark_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, FOREIGN KEY(`song_id`) REFERENCES `tracks`(`song_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        A5.t_2.h(connection, "CREATE INDEX IF NOT EXISTS `bookmarker_track_idx` ON `bookmarks` (`song_id`)");
        A5.t_2.h(connection, "CREATE TABLE IF NOT EXISTS `playlist_file_table` (`playlist_file_uri` TEXT NOT NULL, `playlist_file_display_name` TEXT NOT NULL COLLATE NOCASE, `playlist_file_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        // The URI column is unique, so a second row with the same playlist_file_uri violates this
        // index. The display name has no such rule and may repeat.
        A5.t_2.h(connection, "CREATE UNIQUE INDEX IF NOT EXISTS `index_playlist_file_table_playlist_file_uri` ON `playlist_file_table` (`playlist_file_uri`)");
        // Only queue_track_id is tied to tracks. Nothing in the schema keeps queue_position or
        // queue_shuffle_position unique or gap free.
        A5.t_2.h(connection, "CREATE TABLE IF NOT EXISTS `queue_table` (`queue_position` INTEGER NOT NULL, `queue_track_id` INTEGER NOT NULL, `queue_shuffle_position` INTEGER NOT NULL, `queue_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, FOREIGN KEY(`queue_track_id`) REFERENCES `tracks`(`song_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        A5.t_2.h(connection, "CREATE INDEX IF NOT EXISTS `queuetrack_track_idx` ON `queue_table` (`queue_track_id`)");
        A5.t_2.h(connection, "CREATE TABLE IF NOT EXISTS `composers` (`composer` TEXT NOT NULL COLLATE NOCASE, `composer_sort` TEXT NOT NULL COLLATE NOCASE, `composer_date_added` INTEGER NOT NULL, `composer_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        A5.t_2.h(connection, "CREATE INDEX IF NOT EXISTS `composer_composer_idx` ON `composers` (`composer`)");
        A5.t_2.h(connection, "CREATE TABLE IF NOT EXISTS `composer_albums` (`composer_id` INTEGER NOT NULL, `album_id` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, FOREIGN KEY(`composer_id`) REFERENCES `composers`(`composer_id`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`album_id`) REFERENCES `albums`(`album_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        A5.t_2.h(connection, "CREATE INDEX IF NOT EXISTS `composeralbum_album_idx` ON `composer_albums` (`album_id`)");
        A5.t_2.h(connection, "CREATE INDEX IF NOT EXISTS `composeralbum_composer_idx` ON `composer_albums` (`composer_id`)");
        A5.t_2.h(connection, "CREATE TABLE IF NOT EXISTS `composer_tracks` (`composer_id` INTEGER NOT NULL, `song_id` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, FOREIGN KEY(`composer_id`) REFERENCES `composers`(`composer_id`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`song_id`) REFERENCES `tracks`(`song_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        A5.t_2.h(connection, "CREATE INDEX IF NOT EXISTS `composertrack_track_idx` ON `composer_tracks` (`song_id`)");
        A5.t_2.h(connection, "CREATE INDEX IF NOT EXISTS `composertrack_composer_idx` ON `composer_tracks` (`composer_id`)");
        A5.t_2.h(connection, "CREATE TABLE IF NOT EXISTS `auto_dj_table` (`auto_dj_track_id` INTEGER NOT NULL, `auto_dj_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, FOREIGN KEY(`auto_dj_track_id`) REFERENCES `tracks`(`song_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        A5.t_2.h(connection, "CREATE INDEX IF NOT EXISTS `autodjtrack_track_idx` ON `auto_dj_table` (`auto_dj_track_id`)");
        A5.t_2.h(connection, "CREATE TABLE IF NOT EXISTS `album_mbids` (`album_id` INTEGER NOT NULL, `mbid` TEXT NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, FOREIGN KEY(`album_id`) REFERENCES `albums`(`album_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // The unique index on album_id allows at most one mbid row per album. The unique index
        // below does the same for each artist.
        A5.t_2.h(connection, "CREATE UNIQUE INDEX IF NOT EXISTS `index_album_mbids_album_id` ON `album_mbids` (`album_id`)");
        A5.t_2.h(connection, "CREATE TABLE IF NOT EXISTS `artist_mbids` (`artist_id` INTEGER NOT NULL, `mbid` TEXT NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, FOREIGN KEY(`artist_id`) REFERENCES `artists`(`artist_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        A5.t_2.h(connection, "CREATE UNIQUE INDEX IF NOT EXISTS `index_artist_mbids_artist_id` ON `artist_mbids` (`artist_id`)");
        A5.t_2.h(connection, "CREATE TABLE IF NOT EXISTS `album_shuffle_table` (`album_shuffle_album_id` INTEGER NOT NULL, `album_shuffle_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, FOREIGN KEY(`album_shuffle_album_id`) REFERENCES `albums`(`album_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        A5.t_2.h(connection, "CREATE INDEX IF NOT EXISTS `albumshufflealbum_album_idx` ON `album_shuffle_table` (`album_shuffle_album_id`)");
        // With id as INTEGER PRIMARY KEY and a fixed value, INSERT OR REPLACE leaves at most one
        // row in this table. Running a again replaces that row rather than adding another.
        A5.t_2.h(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        A5.t_2.h(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5ee8d61416f4e00e5b2e2d953b7b6ea6')");
    }

    /**
     * Lists the same eighteen tables that a creates. A table added to a must be added here as
     * well.
     */
    @Override
    public final void b(Y0.a_2 connection) {
        A5.t_2.h(connection, "DROP TABLE IF EXISTS `tracks`");
        A5.t_2.h(connection, "DROP TABLE IF EXISTS `albums`");
        A5.t_2.h(connection, "DROP TABLE IF EXISTS `artists`");
        A5.t_2.h(connection, "DROP TABLE IF EXISTS `genres`");
        A5.t_2.h(connection, "DROP TABLE IF EXISTS `artist_albums`");
        A5.t_2.h(connection, "DROP TABLE IF EXISTS `artist_tracks`");
        A5.t_2.h(connection, "DROP TABLE IF EXISTS `albumartist_albums`");
        A5.t_2.h(connection, "DROP TABLE IF EXISTS `genre_tracks`");
        A5.t_2.h(connection, "DROP TABLE IF EXISTS `bookmarks`");
        A5.t_2.h(connection, "DROP TABLE IF EXISTS `playlist_file_table`");
        A5.t_2.h(connection, "DROP TABLE IF EXISTS `queue_table`");
        A5.t_2.h(connection, "DROP TABLE IF EXISTS `composers`");
        A5.t_2.h(connection, "DROP TABLE IF EXISTS `composer_albums`");
        A5.t_2.h(connection, "DROP TABLE IF EXISTS `composer_tracks`");
        A5.t_2.h(connection, "DROP TABLE IF EXISTS `auto_dj_table`");
        A5.t_2.h(connection, "DROP TABLE IF EXISTS `album_mbids`");
        A5.t_2.h(connection, "DROP TABLE IF EXISTS `artist_mbids`");
        A5.t_2.h(connection, "DROP TABLE IF EXISTS `album_shuffle_table`");
    }

    @Override
    public final void c(Y0.a_2 connection) {
    }

    @Override
    public final void d(Y0.a_2 connection) throws Exception {
        // Foreign key constraints are enabled on every opened connection
        A5.t_2.h(connection, "PRAGMA foreign_keys = ON");
        this.database.r(connection);
    }

    @Override
    public final void e(Y0.a_2 connection) {
    }

    @Override
    public final void f(Y0.a_2 connection) throws Exception {
        Ba.a_2.m(connection);
    }

    /**
     * Builds an expected description of each table and compares it with the one read from the
     * connection, in the same table order as a. Each description holds columns in declaration
     * order, then foreign keys, then indexes. The first table that differs ends the check, so its
     * message names only that table and the tables after it are not examined.
     */
    @Override
    public final t_2.a_2 g(Y0.a_2 connection) throws Exception {
        Map<String, j_2.a_2> hashMap = new LinkedHashMap<>();
        // The first argument is 1 only for the column declared PRIMARY KEY in a, and 0 for every
        // other column. The type string matches the declared SQL type. The boolean is true exactly
        // where the column is NOT NULL.
        hashMap.put("track_name", new j_2.a_2(0, "track_name", "TEXT", null, true, 1));
        hashMap.put("track_no", new j_2.a_2(0, "track_no", "INTEGER", null, true, 1));
        hashMap.put("disc_no", new j_2.a_2(0, "disc_no", "INTEGER", null, true, 1));
        hashMap.put("album_id", new j_2.a_2(0, "album_id", "INTEGER", null, true, 1));
        hashMap.put("track_year", new j_2.a_2(0, "track_year", "INTEGER", null, true, 1));
        hashMap.put("track_duration", new j_2.a_2(0, "track_duration", "INTEGER", null, true, 1));
        hashMap.put("song_rating", new j_2.a_2(0, "song_rating", "INTEGER", null, true, 1));
        hashMap.put("playcount", new j_2.a_2(0, "playcount", "INTEGER", null, true, 1));
        hashMap.put("skipcount", new j_2.a_2(0, "skipcount", "INTEGER", null, true, 1));
        hashMap.put("track_uri", new j_2.a_2(0, "track_uri", "TEXT", null, true, 1));
        hashMap.put("track_date_added", new j_2.a_2(0, "track_date_added", "INTEGER", null, true, 1));
        hashMap.put("track_last_played", new j_2.a_2(0, "track_last_played", "INTEGER", null, true, 1));
        hashMap.put("track_date_updated", new j_2.a_2(0, "track_date_updated", "INTEGER", null, true, 1));
        hashMap.put("track_placeholder", new j_2.a_2(0, "track_placeholder", "INTEGER", null, true, 1));
        hashMap.put("song_id", new j_2.a_2(1, "song_id", "INTEGER", null, true, 1));
        LinkedHashSet<j_2.c_2> hashSet = new LinkedHashSet<>();
        // Foreign key arguments are, in order: parent table, delete action, update action, local
        // columns, parent columns. Swapping the two action strings changes the meaning without any
        // compile error.
        hashSet.add(new j_2.c_2("albums", "NO ACTION", "NO ACTION", A5.t_2.n("album_id"), A5.t_2.n("album_id")));
        LinkedHashSet<j_2.d_2> hashSet2 = new LinkedHashSet<>();
        // Index arguments are: name, unique flag, columns, and one sort order per column. The name
        // must match the CREATE INDEX statement exactly.
        hashSet2.add(new j_2.d_2("track_trackuri_idx", false, A5.t_2.n("track_uri"), A5.t_2.n("ASC")));
        hashSet2.add(new j_2.d_2("track_album_idx", false, A5.t_2.n("album_id"), A5.t_2.n("ASC")));
        j_2 tableInfo = new j_2("tracks", hashMap, hashSet, hashSet2);
        j_2 tableRead = j_2.b_2.a(connection, "tracks");
        if (!tableInfo.equals(tableRead)) {
            // A mismatch returns false at once with the table name, the entity class, and both
            // descriptions in the message. A table missing from the file is also reported here as
            // a mismatch.
            return new t_2.a_2(false, B.a_2.c("tracks(prirelor.gmmp.data.entity.TrackEntity).\n Expected:\n", tableInfo, "\n Found:\n", tableRead));
        }
        Map<String, j_2.a_2> hashMap2 = new LinkedHashMap<>();
        hashMap2.put("album", new j_2.a_2(0, "album", "TEXT", null, true, 1));
        hashMap2.put("album_sort", new j_2.a_2(0, "album_sort", "TEXT", null, true, 1));
        hashMap2.put("album_year", new j_2.a_2(0, "album_year", "INTEGER", null, true, 1));
        // album_art is the only nullable column in albums, since it is the only one declared
        // without NOT NULL. For that reason its flag is false. artist_art below follows the same
        // rule.
        hashMap2.put("album_art", new j_2.a_2(0, "album_art", "TEXT", null, false, 1));
        hashMap2.put("album_rating", new j_2.a_2(0, "album_rating", "INTEGER", null, true, 1));
        hashMap2.put("album_date_added", new j_2.a_2(0, "album_date_added", "INTEGER", null, true, 1));
        hashMap2.put("album_id", new j_2.a_2(1, "album_id", "INTEGER", null, true, 1));
        LinkedHashSet<j_2.c_2> hashSet3 = new LinkedHashSet<>();
        LinkedHashSet<j_2.d_2> hashSet4 = new LinkedHashSet<>();
        hashSet4.add(new j_2.d_2("album_album_idx", false, A5.t_2.n("album"), A5.t_2.n("ASC")));
        j_2 tableInfo2 = new j_2("albums", hashMap2, hashSet3, hashSet4);
        j_2 tableRead2 = j_2.b_2.a(connection, "albums");
        if (!tableInfo2.equals(tableRead2)) {
            return new t_2.a_2(false, B.a_2.c("albums(prirelor.gmmp.data.entity.AlbumEntity).\n Expected:\n", tableInfo2, "\n Found:\n", tableRead2));
        }
        Map<String, j_2.a_2> hashMap3 = new LinkedHashMap<>();
        hashMap3.put("artist", new j_2.a_2(0, "artist", "TEXT", null, true, 1));
        hashMap3.put("artist_sort", new j_2.a_2(0, "artist_sort", "TEXT", null, true, 1));
        hashMap3.put("artist_art", new j_2.a_2(0, "artist_art", "TEXT", null, false, 1));
        hashMap3.put("artist_rating", new j_2.a_2(0, "artist_rating", "INTEGER", null, true, 1));
        hashMap3.put("artist_date_added", new j_2.a_2(0, "artist_date_added", "INTEGER", null, true, 1));
        hashMap3.put("artist_id", new j_2.a_2(1, "artist_id", "INTEGER", null, true, 1));
        LinkedHashSet<j_2.c_2> hashSet5 = new LinkedHashSet<>();
        LinkedHashSet<j_2.d_2> hashSet6 = new LinkedHashSet<>();
        hashSet6.add(new j_2.d_2("artist_artist_idx", false, A5.t_2.n("artist"), A5.t_2.n("ASC")));
        j_2 tableInfo3 = new j_2("artists", hashMap3, hashSet5, hashSet6);
        j_2 tableRead3 = j_2.b_2.a(connection, "artists");
        if (!tableInfo3.equals(tableRead3)) {
            return new t_2.a_2(false, B.a_2.c("artists(prirelor.gmmp.data.entity.ArtistEntity).\n Expected:\n", tableInfo3, "\n Found:\n", tableRead3));
        }
        Map<String, j_2.a_2> hashMap4 = new LinkedHashMap<>();
        hashMap4.put("genre", new j_2.a_2(0, "genre", "TEXT", null, true, 1));
        hashMap4.put("genre_date_added", new j_2.a_2(0, "genre_date_added", "INTEGER", null, true, 1));
        hashMap4.put("genre_id", new j_2.a_2(1, "genre_id", "INTEGER", null, true, 1));
        LinkedHashSet<j_2.c_2> hashSet7 = new LinkedHashSet<>();
        LinkedHashSet<j_2.d_2> hashSet8 = new LinkedHashSet<>();
        hashSet8.add(new j_2.d_2("genre_genre_idx", false, A5.t_2.n("genre"), A5.t_2.n("ASC")));
        j_2 tableInfo4 = new j_2("genres", hashMap4, hashSet7, hashSet8);
        j_2 tableRead4 = j_2.b_2.a(connection, "genres");
        if (!tableInfo4.equals(tableRead4)) {
            return new t_2.a_2(false, B.a_2.c("genres(prirelor.gmmp.data.entity.GenreEntity).\n Expected:\n", tableInfo4, "\n Found:\n", tableRead4));
        }
        Map<String, j_2.a_2> hashMap5 = new LinkedHashMap<>();
        hashMap5.put("artist_id", new j_2.a_2(0, "artist_id", "INTEGER", null, true, 1));
        hashMap5.put("album_id", new j_2.a_2(0, "album_id", "INTEGER", null, true, 1));
        hashMap5.put("id", new j_2.a_2(1, "id", "INTEGER", null, true, 1));
        LinkedHashSet<j_2.c_2> hashSet9 = new LinkedHashSet<>();
        hashSet9.add(new j_2.c_2("artists", "NO ACTION", "NO ACTION", A5.t_2.n("artist_id"), A5.t_2.n("artist_id")));
        // Example of the action order. "CASCADE" comes first because artist_albums declares ON
        // DELETE CASCADE and ON UPDATE NO ACTION for album_id.
        hashSet9.add(new j_2.c_2("albums", "CASCADE", "NO ACTION", A5.t_2.n("album_id"), A5.t_2.n("album_id")));
        LinkedHashSet<j_2.d_2> hashSet10 = new LinkedHashSet<>();
        hashSet10.add(new j_2.d_2("artistalbum_album_idx", false, A5.t_2.n("album_id"), A5.t_2.n("ASC")));
        hashSet10.add(new j_2.d_2("artistalbum_artist_idx", false, A5.t_2.n("artist_id"), A5.t_2.n("ASC")));
        j_2 tableInfo5 = new j_2("artist_albums", hashMap5, hashSet9, hashSet10);
        j_2 tableRead5 = j_2.b_2.a(connection, "artist_albums");
        if (!tableInfo5.equals(tableRead5)) {
            return new t_2.a_2(false, B.a_2.c("artist_albums(prirelor.gmmp.data.entity.relation.ArtistAlbumRelationEntity).\n Expected:\n", tableInfo5, "\n Found:\n", tableRead5));
        }
        Map<String, j_2.a_2> hashMap6 = new LinkedHashMap<>();
        hashMap6.put("artist_id", new j_2.a_2(0, "artist_id", "INTEGER", null, true, 1));
        hashMap6.put("song_id", new j_2.a_2(0, "song_id", "INTEGER", null, true, 1));
        hashMap6.put("id", new j_2.a_2(1, "id", "INTEGER", null, true, 1));
        LinkedHashSet<j_2.c_2> hashSet11 = new LinkedHashSet<>();
        hashSet11.add(new j_2.c_2("artists", "NO ACTION", "NO ACTION", A5.t_2.n("artist_id"), A5.t_2.n("artist_id")));
        hashSet11.add(new j_2.c_2("tracks", "CASCADE", "NO ACTION", A5.t_2.n("song_id"), A5.t_2.n("song_id")));
        LinkedHashSet<j_2.d_2> hashSet12 = new LinkedHashSet<>();
        hashSet12.add(new j_2.d_2("artisttrack_track_idx", false, A5.t_2.n("song_id"), A5.t_2.n("ASC")));
        hashSet12.add(new j_2.d_2("artisttrack_artist_idx", false, A5.t_2.n("artist_id"), A5.t_2.n("ASC")));
        j_2 tableInfo6 = new j_2("artist_tracks", hashMap6, hashSet11, hashSet12);
        j_2 tableRead6 = j_2.b_2.a(connection, "artist_tracks");
        if (!tableInfo6.equals(tableRead6)) {
            return new t_2.a_2(false, B.a_2.c("artist_tracks(prirelor.gmmp.data.entity.relation.ArtistTrackRelationEntity).\n Expected:\n", tableInfo6, "\n Found:\n", tableRead6));
        }
        Map<String, j_2.a_2> hashMap7 = new LinkedHashMap<>();
        hashMap7.put("artist_id", new j_2.a_2(0, "artist_id", "INTEGER", null, true, 1));
        hashMap7.put("album_id", new j_2.a_2(0, "album_id", "INTEGER", null, true, 1));
        hashMap7.put("id", new j_2.a_2(1, "id", "INTEGER", null, true, 1));
        LinkedHashSet<j_2.c_2> hashSet13 = new LinkedHashSet<>();
        hashSet13.add(new j_2.c_2("artists", "NO ACTION", "NO ACTION", A5.t_2.n("artist_id"), A5.t_2.n("artist_id")));
        hashSet13.add(new j_2.c_2("albums", "CASCADE", "NO ACTION", A5.t_2.n("album_id"), A5.t_2.n("album_id")));
        LinkedHashSet<j_2.d_2> hashSet14 = new LinkedHashSet<>();
        hashSet14.add(new j_2.d_2("albumartistalbum_album_idx", false, A5.t_2.n("album_id"), A5.t_2.n("ASC")));
        hashSet14.add(new j_2.d_2("albumartistalbum_artist_idx", false, A5.t_2.n("artist_id"), A5.t_2.n("ASC")));
        j_2 tableInfo7 = new j_2("albumartist_albums", hashMap7, hashSet13, hashSet14);
        j_2 tableRead7 = j_2.b_2.a(connection, "albumartist_albums");
        if (!tableInfo7.equals(tableRead7)) {
            return new t_2.a_2(false, B.a_2.c("albumartist_albums(prirelor.gmmp.data.entity.relation.AlbumArtistAlbumRelationEntity).\n Expected:\n", tableInfo7, "\n Found:\n", tableRead7));
        }
        Map<String, j_2.a_2> hashMap8 = new LinkedHashMap<>();
        hashMap8.put("genre_id", new j_2.a_2(0, "genre_id", "INTEGER", null, true, 1));
        hashMap8.put("song_id", new j_2.a_2(0, "song_id", "INTEGER", null, true, 1));
        hashMap8.put("id", new j_2.a_2(1, "id", "INTEGER", null, true, 1));
        LinkedHashSet<j_2.c_2> hashSet15 = new LinkedHashSet<>();
        hashSet15.add(new j_2.c_2("genres", "NO ACTION", "NO ACTION", A5.t_2.n("genre_id"), A5.t_2.n("genre_id")));
        hashSet15.add(new j_2.c_2("tracks", "CASCADE", "NO ACTION", A5.t_2.n("song_id"), A5.t_2.n("song_id")));
        LinkedHashSet<j_2.d_2> hashSet16 = new LinkedHashSet<>();
        hashSet16.add(new j_2.d_2("genretrack_track_idx", false, A5.t_2.n("song_id"), A5.t_2.n("ASC")));
        hashSet16.add(new j_2.d_2("genretrack_genre_idx", false, A5.t_2.n("genre_id"), A5.t_2.n("ASC")));
        j_2 tableInfo8 = new j_2("genre_tracks", hashMap8, hashSet15, hashSet16);
        j_2 tableRead8 = j_2.b_2.a(connection, "genre_tracks");
        if (!tableInfo8.equals(tableRead8)) {
            return new t_2.a_2(false, B.a_2.c("genre_tracks(prirelor.gmmp.data.entity.relation.GenreTrackRelationEntity).\n Expected:\n", tableInfo8, "\n Found:\n", tableRead8));
        }
        Map<String, j_2.a_2> hashMap9 = new LinkedHashMap<>();
        hashMap9.put("song_id", new j_2.a_2(0, "song_id", "INTEGER", null, true, 1));
        hashMap9.put("bookmark_time", new j_2.a_2(0, "bookmark_time", "INTEGER", null, true, 1));
        hashMap9.put("bookmark_id", new j_2.a_2(1, "bookmark_id", "INTEGER", null, true, 1));
        LinkedHashSet<j_2.c_2> hashSet17 = new LinkedHashSet<>();
        hashSet17.add(new j_2.c_2("tracks", "CASCADE", "NO ACTION", A5.t_2.n("song_id"), A5.t_2.n("song_id")));
        LinkedHashSet<j_2.d_2> hashSet18 = new LinkedHashSet<>();
        hashSet18.add(new j_2.d_2("bookmarker_track_idx", false, A5.t_2.n("song_id"), A5.t_2.n("ASC")));
        j_2 tableInfo9 = new j_2("bookmarks", hashMap9, hashSet17, hashSet18);
        j_2 tableRead9 = j_2.b_2.a(connection, "bookmarks");
        if (!tableInfo9.equals(tableRead9)) {
            return new t_2.a_2(false, B.a_2.c("bookmarks(prirelor.gmmp.data.entity.BookmarkEntity).\n Expected:\n", tableInfo9, "\n Found:\n", tableRead9));
        }
        Map<String, j_2.a_2> hashMap10 = new LinkedHashMap<>();
        hashMap10.put("playlist_file_uri", new j_2.a_2(0, "playlist_file_uri", "TEXT", null, true, 1));
        hashMap10.put("playlist_file_display_name", new j_2.a_2(0, "playlist_file_display_name", "TEXT", null, true, 1));
        hashMap10.put("playlist_file_id", new j_2.a_2(1, "playlist_file_id", "INTEGER", null, true, 1));
        LinkedHashSet<j_2.c_2> hashSet19 = new LinkedHashSet<>();
        LinkedHashSet<j_2.d_2> hashSet20 = new LinkedHashSet<>();
        // The unique flag is true here, and for the two mbid indexes, because those are the only
        // indexes created with CREATE UNIQUE INDEX.
        hashSet20.add(new j_2.d_2("index_playlist_file_table_playlist_file_uri", true, A5.t_2.n("playlist_file_uri"), A5.t_2.n("ASC")));
        j_2 tableInfo10 = new j_2("playlist_file_table", hashMap10, hashSet19, hashSet20);
        j_2 tableRead10 = j_2.b_2.a(connection, "playlist_file_table");
        if (!tableInfo10.equals(tableRead10)) {
            return new t_2.a_2(false, B.a_2.c("playlist_file_table(prirelor.gmmp.data.entity.PlaylistEntity).\n Expected:\n", tableInfo10, "\n Found:\n", tableRead10));
        }
        Map<String, j_2.a_2> hashMap11 = new LinkedHashMap<>();
        hashMap11.put("queue_position", new j_2.a_2(0, "queue_position", "INTEGER", null, true, 1));
        hashMap11.put("queue_track_id", new j_2.a_2(0, "queue_track_id", "INTEGER", null, true, 1));
        hashMap11.put("queue_shuffle_position", new j_2.a_2(0, "queue_shuffle_position", "INTEGER", null, true, 1));
        hashMap11.put("queue_id", new j_2.a_2(1, "queue_id", "INTEGER", null, true, 1));
        LinkedHashSet<j_2.c_2> hashSet21 = new LinkedHashSet<>();
        // The local and parent column names differ. queue_track_id in this table refers to song_id
        // in tracks, so the local column comes first and the parent column second.
        hashSet21.add(new j_2.c_2("tracks", "CASCADE", "NO ACTION", A5.t_2.n("queue_track_id"), A5.t_2.n("song_id")));
        LinkedHashSet<j_2.d_2> hashSet22 = new LinkedHashSet<>();
        hashSet22.add(new j_2.d_2("queuetrack_track_idx", false, A5.t_2.n("queue_track_id"), A5.t_2.n("ASC")));
        j_2 tableInfo11 = new j_2("queue_table", hashMap11, hashSet21, hashSet22);
        j_2 tableRead11 = j_2.b_2.a(connection, "queue_table");
        if (!tableInfo11.equals(tableRead11)) {
            return new t_2.a_2(false, B.a_2.c("queue_table(prirelor.gmmp.data.entity.QueueEntity).\n Expected:\n", tableInfo11, "\n Found:\n", tableRead11));
        }
        Map<String, j_2.a_2> hashMap12 = new LinkedHashMap<>();
        hashMap12.put("composer", new j_2.a_2(0, "composer", "TEXT", null, true, 1));
        hashMap12.put("composer_sort", new j_2.a_2(0, "composer_sort", "TEXT", null, true, 1));
        hashMap12.put("composer_date_added", new j_2.a_2(0, "composer_date_added", "INTEGER", null, true, 1));
        hashMap12.put("composer_id", new j_2.a_2(1, "composer_id", "INTEGER", null, true, 1));
        LinkedHashSet<j_2.c_2> hashSet23 = new LinkedHashSet<>();
        LinkedHashSet<j_2.d_2> hashSet24 = new LinkedHashSet<>();
        hashSet24.add(new j_2.d_2("composer_composer_idx", false, A5.t_2.n("composer"), A5.t_2.n("ASC")));
        j_2 tableInfo12 = new j_2("composers", hashMap12, hashSet23, hashSet24);
        j_2 tableRead12 = j_2.b_2.a(connection, "composers");
        if (!tableInfo12.equals(tableRead12)) {
            return new t_2.a_2(false, B.a_2.c("composers(prirelor.gmmp.data.entity.ComposerEntity).\n Expected:\n", tableInfo12, "\n Found:\n", tableRead12));
        }
        Map<String, j_2.a_2> hashMap13 = new LinkedHashMap<>();
        hashMap13.put("composer_id", new j_2.a_2(0, "composer_id", "INTEGER", null, true, 1));
        hashMap13.put("album_id", new j_2.a_2(0, "album_id", "INTEGER", null, true, 1));
        hashMap13.put("id", new j_2.a_2(1, "id", "INTEGER", null, true, 1));
        LinkedHashSet<j_2.c_2> hashSet25 = new LinkedHashSet<>();
        hashSet25.add(new j_2.c_2("composers", "NO ACTION", "NO ACTION", A5.t_2.n("composer_id"), A5.t_2.n("composer_id")));
        hashSet25.add(new j_2.c_2("albums", "CASCADE", "NO ACTION", A5.t_2.n("album_id"), A5.t_2.n("album_id")));
        LinkedHashSet<j_2.d_2> hashSet26 = new LinkedHashSet<>();
        hashSet26.add(new j_2.d_2("composeralbum_album_idx", false, A5.t_2.n("album_id"), A5.t_2.n("ASC")));
        hashSet26.add(new j_2.d_2("composeralbum_composer_idx", false, A5.t_2.n("composer_id"), A5.t_2.n("ASC")));
        j_2 tableInfo13 = new j_2("composer_albums", hashMap13, hashSet25, hashSet26);
        j_2 tableRead13 = j_2.b_2.a(connection, "composer_albums");
        if (!tableInfo13.equals(tableRead13)) {
            return new t_2.a_2(false, B.a_2.c("composer_albums(prirelor.gmmp.data.entity.relation.ComposerAlbumRelationEntity).\n Expected:\n", tableInfo13, "\n Found:\n", tableRead13));
        }
        Map<String, j_2.a_2> hashMap14 = new LinkedHashMap<>();
        hashMap14.put("composer_id", new j_2.a_2(0, "composer_id", "INTEGER", null, true, 1));
        hashMap14.put("song_id", new j_2.a_2(0, "song_id", "INTEGER", null, true, 1));
        hashMap14.put("id", new j_2.a_2(1, "id", "INTEGER", null, true, 1));
        LinkedHashSet<j_2.c_2> hashSet27 = new LinkedHashSet<>();
        hashSet27.add(new j_2.c_2("composers", "NO ACTION", "NO ACTION", A5.t_2.n("composer_id"), A5.t_2.n("composer_id")));
        hashSet27.add(new j_2.c_2("tracks", "CASCADE", "NO ACTION", A5.t_2.n("song_id"), A5.t_2.n("song_id")));
        LinkedHashSet<j_2.d_2> hashSet28 = new LinkedHashSet<>();
        hashSet28.add(new j_2.d_2("composertrack_track_idx", false, A5.t_2.n("song_id"), A5.t_2.n("ASC")));
        hashSet28.add(new j_2.d_2("composertrack_composer_idx", false, A5.t_2.n("composer_id"), A5.t_2.n("ASC")));
        j_2 tableInfo14 = new j_2("composer_tracks", hashMap14, hashSet27, hashSet28);
        j_2 tableRead14 = j_2.b_2.a(connection, "composer_tracks");
        if (!tableInfo14.equals(tableRead14)) {
            return new t_2.a_2(false, B.a_2.c("composer_tracks(prirelor.gmmp.data.entity.relation.ComposerTrackRelationEntity).\n Expected:\n", tableInfo14, "\n Found:\n", tableRead14));
        }
        Map<String, j_2.a_2> hashMap15 = new LinkedHashMap<>();
        hashMap15.put("auto_dj_track_id", new j_2.a_2(0, "auto_dj_track_id", "INTEGER", null, true, 1));
        hashMap15.put("auto_dj_id", new j_2.a_2(1, "auto_dj_id", "INTEGER", null, true, 1));
        LinkedHashSet<j_2.c_2> hashSet29 = new LinkedHashSet<>();
        // Same pattern as queue_table: auto_dj_track_id refers to tracks.song_id, and a deleted
        // track takes its auto DJ rows with it.
        hashSet29.add(new j_2.c_2("tracks", "CASCADE", "NO ACTION", A5.t_2.n("auto_dj_track_id"), A5.t_2.n("song_id")));
        LinkedHashSet<j_2.d_2> hashSet30 = new LinkedHashSet<>();
        hashSet30.add(new j_2.d_2("autodjtrack_track_idx", false, A5.t_2.n("auto_dj_track_id"), A5.t_2.n("ASC")));
        j_2 tableInfo15 = new j_2("auto_dj_table", hashMap15, hashSet29, hashSet30);
        j_2 tableRead15 = j_2.b_2.a(connection, "auto_dj_table");
        if (!tableInfo15.equals(tableRead15)) {
            return new t_2.a_2(false, B.a_2.c("auto_dj_table(prirelor.gmmp.data.entity.FenteBexEntity).\n Expected:\n", tableInfo15, "\n Found:\n", tableRead15));
        }
        Map<String, j_2.a_2> hashMap16 = new LinkedHashMap<>();
        hashMap16.put("album_id", new j_2.a_2(0, "album_id", "INTEGER", null, true, 1));
        hashMap16.put("mbid", new j_2.a_2(0, "mbid", "TEXT", null, true, 1));
        hashMap16.put("id", new j_2.a_2(1, "id", "INTEGER", null, true, 1));
        LinkedHashSet<j_2.c_2> hashSet31 = new LinkedHashSet<>();
        hashSet31.add(new j_2.c_2("albums", "CASCADE", "NO ACTION", A5.t_2.n("album_id"), A5.t_2.n("album_id")));
        LinkedHashSet<j_2.d_2> hashSet32 = new LinkedHashSet<>();
        hashSet32.add(new j_2.d_2("index_album_mbids_album_id", true, A5.t_2.n("album_id"), A5.t_2.n("ASC")));
        j_2 tableInfo16 = new j_2("album_mbids", hashMap16, hashSet31, hashSet32);
        j_2 tableRead16 = j_2.b_2.a(connection, "album_mbids");
        if (!tableInfo16.equals(tableRead16)) {
            return new t_2.a_2(false, B.a_2.c("album_mbids(prirelor.gmmp.data.entity.mbid.AlbumMbidEntity).\n Expected:\n", tableInfo16, "\n Found:\n", tableRead16));
        }
        Map<String, j_2.a_2> hashMap17 = new LinkedHashMap<>();
        hashMap17.put("artist_id", new j_2.a_2(0, "artist_id", "INTEGER", null, true, 1));
        hashMap17.put("mbid", new j_2.a_2(0, "mbid", "TEXT", null, true, 1));
        hashMap17.put("id", new j_2.a_2(1, "id", "INTEGER", null, true, 1));
        LinkedHashSet<j_2.c_2> hashSet33 = new LinkedHashSet<>();
        hashSet33.add(new j_2.c_2("artists", "CASCADE", "NO ACTION", A5.t_2.n("artist_id"), A5.t_2.n("artist_id")));
        LinkedHashSet<j_2.d_2> hashSet34 = new LinkedHashSet<>();
        hashSet34.add(new j_2.d_2("index_artist_mbids_artist_id", true, A5.t_2.n("artist_id"), A5.t_2.n("ASC")));
        j_2 tableInfo17 = new j_2("artist_mbids", hashMap17, hashSet33, hashSet34);
        j_2 tableRead17 = j_2.b_2.a(connection, "artist_mbids");
        if (!tableInfo17.equals(tableRead17)) {
            return new t_2.a_2(false, B.a_2.c("artist_mbids(prirelor.gmmp.data.entity.mbid.ArtistMbidEntity).\n Expected:\n", tableInfo17, "\n Found:\n", tableRead17));
        }
        Map<String, j_2.a_2> hashMap18 = new LinkedHashMap<>();
        hashMap18.put("album_shuffle_album_id", new j_2.a_2(0, "album_shuffle_album_id", "INTEGER", null, true, 1));
        hashMap18.put("album_shuffle_id", new j_2.a_2(1, "album_shuffle_id", "INTEGER", null, true, 1));
        LinkedHashSet<j_2.c_2> hashSet35 = new LinkedHashSet<>();
        // album_shuffle_album_id refers to albums.album_id and cascades. Deleting an album removes
        // its shuffle entries but does not touch any tracks.
        hashSet35.add(new j_2.c_2("albums", "CASCADE", "NO ACTION", A5.t_2.n("album_shuffle_album_id"), A5.t_2.n("album_id")));
        LinkedHashSet<j_2.d_2> hashSet36 = new LinkedHashSet<>();
        hashSet36.add(new j_2.d_2("albumshufflealbum_album_idx", false, A5.t_2.n("album_shuffle_album_id"), A5.t_2.n("ASC")));
        j_2 tableInfo18 = new j_2("album_shuffle_table", hashMap18, hashSet35, hashSet36);
        j_2 tableRead18 = j_2.b_2.a(connection, "album_shuffle_table");
        if (!tableInfo18.equals(tableRead18)) {
            return new t_2.a_2(false, B.a_2.c("album_shuffle_table(prirelor.gmmp.data.entity.BelreTixEntity).\n Expected:\n", tableInfo18, "\n Found:\n", tableRead18));
        }
        // Reached only when all eighteen tables match. On success the message is null.
        return new t_2.a_2(true, null);
    }
}
