/*
 * Declares the Room schema of a music library database and checks an opened SQLite file against
 * it. createAllTables builds eighteen tables with their indexes, then writes the identity hash
 * into room_master_table. dropAllTables removes those eighteen tables. onOpen turns on foreign key
 * enforcement for each connection before the database sets up its invalidation tracking.
 * onValidateSchema rebuilds the expected shape of every table and compares it with what SQLite
 * reports, stopping at the first table that differs. The DDL strings, the expected TableInfo
 * objects and the constructor's version and hash describe one schema, so a change to any of them
 * has to be matched in the others.
 */
package app.database.schema;


import text.StringUtils;
import androidx.room.RoomOpenDelegate;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.SQLite;

import prirelor.gmmp.data.database.GMDatabase_Impl;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import androidx.sqlite.SQLiteConnection;
import java.util.List;

/**
 * Room calls these overrides while opening the database: createAllTables and onCreate for a fresh
 * file, the migrate hooks around upgrades, and onValidateSchema to confirm the result, with onOpen
 * run once the connection is ready.
 */
public final class GMDatabaseDelegate extends RoomOpenDelegate {
    /**
     * Kept so onOpen can hand each opened connection back to the owning database for its
     * invalidation tracker setup.
     */
    public final GMDatabase_Impl database;

    /**
     * Only stores the database. The schema is fixed by the constants passed to the superclass and
     * the SQL below.
     */
    public GMDatabaseDelegate(GMDatabase_Impl databaseImpl) {
        // Passes schema version 22 and the identity hash to RoomOpenDelegate, together with a
        // legacy hash. The identity hash must stay equal to the string createAllTables stores in
        // room_master_table, because Room compares the stored hash with this one when it opens the
        // file.
        super(22, "5ee8d61416f4e00e5b2e2d953b7b6ea6", "e2e358572065c275f808ea5a432dbf55");
        this.database = databaseImpl;
    }

    /**
     * Every statement uses IF NOT EXISTS, so running it on a file that already has some of these
     * tables skips those objects instead of failing. A table that exists with a different shape is
     * left as it is and will then fail onValidateSchema.
     */
    @Override
    public final void createAllTables(SQLiteConnection connection) {
        // song_id is the AUTOINCREMENT key, so ids of deleted tracks are never handed out again.
        // track_name uses NOCASE, so equality and ORDER BY ignore ASCII case. The album foreign
        // key has ON DELETE NO ACTION: once foreign keys are on, deleting an album that still has
        // tracks fails instead of removing the tracks.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `tracks` (`track_name` TEXT NOT NULL COLLATE NOCASE, `track_no` INTEGER NOT NULL, `disc_no` INTEGER NOT NULL, `album_id` INTEGER NOT NULL, `track_year` INTEGER NOT NULL, `track_duration` INTEGER NOT NULL, `song_rating` INTEGER NOT NULL, `playcount` INTEGER NOT NULL, `skipcount` INTEGER NOT NULL, `track_uri` TEXT NOT NULL, `track_date_added` INTEGER NOT NULL, `track_last_played` INTEGER NOT NULL, `track_date_updated` INTEGER NOT NULL, `track_placeholder` INTEGER NOT NULL, `song_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, FOREIGN KEY(`album_id`) REFERENCES `albums`(`album_id`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
        // A plain index, so two rows may share a track_uri. It speeds up lookups by uri but does
        // not enforce uniqueness.
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `track_trackuri_idx` ON `tracks` (`track_uri`)");
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `track_album_idx` ON `tracks` (`album_id`)");
        // album_art is the only nullable column here. Every other column is NOT NULL, so inserts
        // must supply a value for each of them.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `albums` (`album` TEXT NOT NULL COLLATE NOCASE, `album_sort` TEXT NOT NULL COLLATE NOCASE, `album_year` INTEGER NOT NULL, `album_art` TEXT, `album_rating` INTEGER NOT NULL, `album_date_added` INTEGER NOT NULL, `album_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        // The index takes the column's NOCASE collation, so case-insensitive lookups on album can
        // use it.
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `album_album_idx` ON `albums` (`album`)");
        // Same pattern as albums: NOCASE name and sort columns, nullable art, and an autoincrement
        // id that the relation and mbid tables point to.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `artists` (`artist` TEXT NOT NULL COLLATE NOCASE, `artist_sort` TEXT NOT NULL COLLATE NOCASE, `artist_art` TEXT, `artist_rating` INTEGER NOT NULL, `artist_date_added` INTEGER NOT NULL, `artist_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `artist_artist_idx` ON `artists` (`artist`)");
        // Rows are referenced from genre_tracks, whose genre foreign key is NO ACTION. A genre
        // that still has track links cannot be deleted.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `genres` (`genre` TEXT NOT NULL COLLATE NOCASE, `genre_date_added` INTEGER NOT NULL, `genre_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `genre_genre_idx` ON `genres` (`genre`)");
        // A link table between artists and albums. Deleting an album cascades and removes its
        // links. Deleting an artist is blocked while links to it remain, because that key is NO
        // ACTION.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `artist_albums` (`artist_id` INTEGER NOT NULL, `album_id` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, FOREIGN KEY(`artist_id`) REFERENCES `artists`(`artist_id`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`album_id`) REFERENCES `albums`(`album_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `artistalbum_album_idx` ON `artist_albums` (`album_id`)");
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `artistalbum_artist_idx` ON `artist_albums` (`artist_id`)");
        // Links artists to tracks. Deleting a track removes its links by cascade. The artist key
        // blocks deleting a linked artist.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `artist_tracks` (`artist_id` INTEGER NOT NULL, `song_id` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, FOREIGN KEY(`artist_id`) REFERENCES `artists`(`artist_id`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`song_id`) REFERENCES `tracks`(`song_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `artisttrack_track_idx` ON `artist_tracks` (`song_id`)");
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `artisttrack_artist_idx` ON `artist_tracks` (`artist_id`)");
        // Has the same column and key layout as artist_albums but is a separate table, so the two
        // sets of links are kept and queried apart.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `albumartist_albums` (`artist_id` INTEGER NOT NULL, `album_id` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, FOREIGN KEY(`artist_id`) REFERENCES `artists`(`artist_id`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`album_id`) REFERENCES `albums`(`album_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `albumartistalbum_album_idx` ON `albumartist_albums` (`album_id`)");
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `albumartistalbum_artist_idx` ON `albumartist_albums` (`artist_id`)");
        // Deleting a track cascades here. Deleting a genre with remaining links fails.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `genre_tracks` (`genre_id` INTEGER NOT NULL, `song_id` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, FOREIGN KEY(`genre_id`) REFERENCES `genres`(`genre_id`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`song_id`) REFERENCES `tracks`(`song_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `genretrack_track_idx` ON `genre_tracks` (`song_id`)");
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `genretrack_genre_idx` ON `genre_tracks` (`genre_id`)");
        // Several bookmarks may point to one song_id, since the index is not unique. They all go
        // when their track is deleted.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `bookmarks` (`song_id` INTEGER NOT NULL, `bookmark_time` INTEGER NOT NULL, `bookmark_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, FOREIGN KEY(`song_id`) REFERENCES `tracks`(`song_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `bookmarker_track_idx` ON `bookmarks` (`song_id`)");
        // Stands alone with no foreign keys. The display name is NOCASE and the uri is compared
        // exactly.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `playlist_file_table` (`playlist_file_uri` TEXT NOT NULL, `playlist_file_display_name` TEXT NOT NULL COLLATE NOCASE, `playlist_file_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        // The unique index lets each playlist_file_uri appear at most once. A second insert with
        // the same uri fails with a constraint error unless the insert asks to replace or ignore.
        SQLite.execSQL(connection, "CREATE UNIQUE INDEX IF NOT EXISTS `index_playlist_file_table_playlist_file_uri` ON `playlist_file_table` (`playlist_file_uri`)");
        // queue_track_id points at tracks.song_id even though the column names differ. Deleting a
        // track removes all of its queue rows. The two position columns carry no uniqueness
        // constraint, so the SQL does not stop two rows from sharing a position.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `queue_table` (`queue_position` INTEGER NOT NULL, `queue_track_id` INTEGER NOT NULL, `queue_shuffle_position` INTEGER NOT NULL, `queue_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, FOREIGN KEY(`queue_track_id`) REFERENCES `tracks`(`song_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `queuetrack_track_idx` ON `queue_table` (`queue_track_id`)");
        // Same pattern as artists, without art or rating columns.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `composers` (`composer` TEXT NOT NULL COLLATE NOCASE, `composer_sort` TEXT NOT NULL COLLATE NOCASE, `composer_date_added` INTEGER NOT NULL, `composer_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `composer_composer_idx` ON `composers` (`composer`)");
        // Deleting an album removes its composer links. Deleting a composer that still has links
        // fails.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `composer_albums` (`composer_id` INTEGER NOT NULL, `album_id` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, FOREIGN KEY(`composer_id`) REFERENCES `composers`(`composer_id`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`album_id`) REFERENCES `albums`(`album_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `composeralbum_album_idx` ON `composer_albums` (`album_id`)");
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `composeralbum_composer_idx` ON `composer_albums` (`composer_id`)");
        // Deleting a track removes its composer links. The composer key is NO ACTION, as in
        // composer_albums.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `composer_tracks` (`composer_id` INTEGER NOT NULL, `song_id` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, FOREIGN KEY(`composer_id`) REFERENCES `composers`(`composer_id`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`song_id`) REFERENCES `tracks`(`song_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `composertrack_track_idx` ON `composer_tracks` (`song_id`)");
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `composertrack_composer_idx` ON `composer_tracks` (`composer_id`)");
        // Each row holds just one track reference, and it is removed when that track is deleted.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `auto_dj_table` (`auto_dj_track_id` INTEGER NOT NULL, `auto_dj_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, FOREIGN KEY(`auto_dj_track_id`) REFERENCES `tracks`(`song_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `autodjtrack_track_idx` ON `auto_dj_table` (`auto_dj_track_id`)");
        // Deleting an album removes its mbid row by cascade.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `album_mbids` (`album_id` INTEGER NOT NULL, `mbid` TEXT NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, FOREIGN KEY(`album_id`) REFERENCES `albums`(`album_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // A unique index on album_id, so each album can have at most one row in album_mbids.
        SQLite.execSQL(connection, "CREATE UNIQUE INDEX IF NOT EXISTS `index_album_mbids_album_id` ON `album_mbids` (`album_id`)");
        // Mirrors album_mbids for artists. This is the one table whose artist foreign key
        // cascades, so deleting an artist with no remaining links also drops its mbid row.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `artist_mbids` (`artist_id` INTEGER NOT NULL, `mbid` TEXT NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, FOREIGN KEY(`artist_id`) REFERENCES `artists`(`artist_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Limits each artist to a single mbid row.
        SQLite.execSQL(connection, "CREATE UNIQUE INDEX IF NOT EXISTS `index_artist_mbids_artist_id` ON `artist_mbids` (`artist_id`)");
        // Rows reference albums and are removed when their album is deleted. The index on the
        // album column is not unique, so the same album may appear more than once.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `album_shuffle_table` (`album_shuffle_album_id` INTEGER NOT NULL, `album_shuffle_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, FOREIGN KEY(`album_shuffle_album_id`) REFERENCES `albums`(`album_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `albumshufflealbum_album_idx` ON `album_shuffle_table` (`album_shuffle_album_id`)");
        // Room's bookkeeping table. It is not listed in dropAllTables or onValidateSchema.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed id keeps a single row, so rerunning table creation
        // overwrites the hash instead of adding a second row.
        SQLite.execSQL(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5ee8d61416f4e00e5b2e2d953b7b6ea6')");
    }

    /**
     * Drops only the eighteen schema tables, in the same order they are created. IF EXISTS lets it
     * run on a file where some of them are already missing.
     */
    @Override
    public final void dropAllTables(SQLiteConnection connection) {
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `tracks`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `albums`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `artists`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `genres`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `artist_albums`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `artist_tracks`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `albumartist_albums`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `genre_tracks`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `bookmarks`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `playlist_file_table`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `queue_table`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `composers`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `composer_albums`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `composer_tracks`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `auto_dj_table`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `album_mbids`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `artist_mbids`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `album_shuffle_table`");
    }

    /**
     * Nothing runs after the tables are created, so a fresh database holds only the identity row.
     */
    @Override
    public final void onCreate(SQLiteConnection connection) {
    }

    @Override
    public final void onOpen(SQLiteConnection connection) {
        // Foreign key constraints are enabled on every opened connection
        SQLite.execSQL(connection, "PRAGMA foreign_keys = ON");
        this.database.initInvalidationTracker(connection);
    }

    /**
     * Empty, so nothing is rebuilt after a migration.
     */
    @Override
    public final void onPostMigrate(SQLiteConnection connection) {
    }

    /**
     * Runs before migration steps are applied.
     */
    @Override
    public final void onPreMigrate(SQLiteConnection connection) {
        // Drops Room's FTS content-sync triggers on the connection. createAllTables creates no FTS
        // tables, so for this schema it finds nothing to remove unless such triggers already exist
        // in the file.
        DBUtil.dropFtsSyncTriggers(connection);
    }

    /**
     * Checks the tables in creation order. For each one it builds the expected TableInfo, reads
     * the actual one with TableInfo.read and compares them. The first table that differs returns a
     * failed result with a message, and the remaining tables are not checked. A success is
     * returned only after all eighteen match.
     */
    @Override
    public final RoomOpenDelegate.ValidationResult onValidateSchema(SQLiteConnection connection) {
        // Each Column is built as name, type, not-null flag, primary key position, default value
        // and a final int, which is 1 throughout. A position of 0 means the column is not part of
        // the primary key.
        Map<String, TableInfo.Column> hashMap = new LinkedHashMap<>();
        hashMap.put("track_name", new TableInfo.Column("track_name", "TEXT", true, 0, null, 1));
        hashMap.put("track_no", new TableInfo.Column("track_no", "INTEGER", true, 0, null, 1));
        hashMap.put("disc_no", new TableInfo.Column("disc_no", "INTEGER", true, 0, null, 1));
        hashMap.put("album_id", new TableInfo.Column("album_id", "INTEGER", true, 0, null, 1));
        hashMap.put("track_year", new TableInfo.Column("track_year", "INTEGER", true, 0, null, 1));
        hashMap.put("track_duration", new TableInfo.Column("track_duration", "INTEGER", true, 0, null, 1));
        hashMap.put("song_rating", new TableInfo.Column("song_rating", "INTEGER", true, 0, null, 1));
        hashMap.put("playcount", new TableInfo.Column("playcount", "INTEGER", true, 0, null, 1));
        hashMap.put("skipcount", new TableInfo.Column("skipcount", "INTEGER", true, 0, null, 1));
        hashMap.put("track_uri", new TableInfo.Column("track_uri", "TEXT", true, 0, null, 1));
        hashMap.put("track_date_added", new TableInfo.Column("track_date_added", "INTEGER", true, 0, null, 1));
        hashMap.put("track_last_played", new TableInfo.Column("track_last_played", "INTEGER", true, 0, null, 1));
        hashMap.put("track_date_updated", new TableInfo.Column("track_date_updated", "INTEGER", true, 0, null, 1));
        hashMap.put("track_placeholder", new TableInfo.Column("track_placeholder", "INTEGER", true, 0, null, 1));
        // Primary key position 1 marks song_id as the single key column, matching INTEGER PRIMARY
        // KEY in the DDL. A composite key would number its columns 1, 2 and so on.
        hashMap.put("song_id", new TableInfo.Column("song_id", "INTEGER", true, 1, null, 1));
        // Foreign keys and indexes are kept in sets, so their order has no effect on equality, but
        // each entry must match the file exactly.
        LinkedHashSet<TableInfo.ForeignKey> hashSet = new LinkedHashSet<>();
        // The arguments are the referenced table, the ON DELETE action, the ON UPDATE action, the
        // local columns and the referenced columns. Here both actions are NO ACTION, as in the
        // tracks DDL.
        hashSet.add(new TableInfo.ForeignKey("albums", "NO ACTION", "NO ACTION", List.of("album_id"), List.of("album_id")));
        LinkedHashSet<TableInfo.Index> hashSet2 = new LinkedHashSet<>();
        // Index arguments are the name, the unique flag, the columns and one sort order per
        // column. A non-unique index must be declared false here, or validation fails against the
        // file.
        hashSet2.add(new TableInfo.Index("track_trackuri_idx", false, List.of("track_uri"), List.of("ASC")));
        hashSet2.add(new TableInfo.Index("track_album_idx", false, List.of("album_id"), List.of("ASC")));
        // None of the expected columns records the NOCASE collation that the DDL declares.
        TableInfo tableInfo = new TableInfo("tracks", hashMap, hashSet, hashSet2);
        // Reads columns, foreign keys and indexes from the live file for the named table. A table
        // that does not exist yields a description with no columns, which then fails the
        // comparison below.
        TableInfo tableRead = TableInfo.read(connection, "tracks");
        // TableInfo equality covers the table name, columns, foreign keys and indexes. A
        // difference in any one of them, such as a missing index, fails the check.
        if (!tableInfo.equals(tableRead)) {
            // The message names the table and its entity class, then prints the expected
            // description followed by the one found in the file.
            return new RoomOpenDelegate.ValidationResult(false, StringUtils.concat("tracks(prirelor.gmmp.data.entity.TrackEntity).\n Expected:\n", tableInfo, "\n Found:\n", tableRead));
        }
        // The albums check follows the same build, read, compare steps used for tracks.
        Map<String, TableInfo.Column> hashMap2 = new LinkedHashMap<>();
        hashMap2.put("album", new TableInfo.Column("album", "TEXT", true, 0, null, 1));
        hashMap2.put("album_sort", new TableInfo.Column("album_sort", "TEXT", true, 0, null, 1));
        hashMap2.put("album_year", new TableInfo.Column("album_year", "INTEGER", true, 0, null, 1));
        // The false not-null flag matches the nullable album_art column. Marking it true here
        // would fail validation against the created table.
        hashMap2.put("album_art", new TableInfo.Column("album_art", "TEXT", false, 0, null, 1));
        hashMap2.put("album_rating", new TableInfo.Column("album_rating", "INTEGER", true, 0, null, 1));
        hashMap2.put("album_date_added", new TableInfo.Column("album_date_added", "INTEGER", true, 0, null, 1));
        hashMap2.put("album_id", new TableInfo.Column("album_id", "INTEGER", true, 1, null, 1));
        LinkedHashSet<TableInfo.ForeignKey> hashSet3 = new LinkedHashSet<>();
        // The set is left empty because albums declares no indexes beyond album_album_idx. The
        // foreign key set above is empty too, so a file with any foreign key on albums would not
        // match.
        LinkedHashSet<TableInfo.Index> hashSet4 = new LinkedHashSet<>();
        hashSet4.add(new TableInfo.Index("album_album_idx", false, List.of("album"), List.of("ASC")));
        TableInfo tableInfo2 = new TableInfo("albums", hashMap2, hashSet3, hashSet4);
        TableInfo tableRead2 = TableInfo.read(connection, "albums");
        if (!tableInfo2.equals(tableRead2)) {
            return new RoomOpenDelegate.ValidationResult(false, StringUtils.concat("albums(prirelor.gmmp.data.entity.AlbumEntity).\n Expected:\n", tableInfo2, "\n Found:\n", tableRead2));
        }
        // The artists check mirrors albums: NOT NULL name and sort columns, a nullable art column,
        // and a single index on the name.
        Map<String, TableInfo.Column> hashMap3 = new LinkedHashMap<>();
        hashMap3.put("artist", new TableInfo.Column("artist", "TEXT", true, 0, null, 1));
        hashMap3.put("artist_sort", new TableInfo.Column("artist_sort", "TEXT", true, 0, null, 1));
        hashMap3.put("artist_art", new TableInfo.Column("artist_art", "TEXT", false, 0, null, 1));
        hashMap3.put("artist_rating", new TableInfo.Column("artist_rating", "INTEGER", true, 0, null, 1));
        hashMap3.put("artist_date_added", new TableInfo.Column("artist_date_added", "INTEGER", true, 0, null, 1));
        hashMap3.put("artist_id", new TableInfo.Column("artist_id", "INTEGER", true, 1, null, 1));
        LinkedHashSet<TableInfo.ForeignKey> hashSet5 = new LinkedHashSet<>();
        LinkedHashSet<TableInfo.Index> hashSet6 = new LinkedHashSet<>();
        hashSet6.add(new TableInfo.Index("artist_artist_idx", false, List.of("artist"), List.of("ASC")));
        TableInfo tableInfo3 = new TableInfo("artists", hashMap3, hashSet5, hashSet6);
        TableInfo tableRead3 = TableInfo.read(connection, "artists");
        if (!tableInfo3.equals(tableRead3)) {
            return new RoomOpenDelegate.ValidationResult(false, StringUtils.concat("artists(prirelor.gmmp.data.entity.ArtistEntity).\n Expected:\n", tableInfo3, "\n Found:\n", tableRead3));
        }
        // genres has no foreign keys and one non-unique index on genre.
        Map<String, TableInfo.Column> hashMap4 = new LinkedHashMap<>();
        hashMap4.put("genre", new TableInfo.Column("genre", "TEXT", true, 0, null, 1));
        hashMap4.put("genre_date_added", new TableInfo.Column("genre_date_added", "INTEGER", true, 0, null, 1));
        hashMap4.put("genre_id", new TableInfo.Column("genre_id", "INTEGER", true, 1, null, 1));
        LinkedHashSet<TableInfo.ForeignKey> hashSet7 = new LinkedHashSet<>();
        LinkedHashSet<TableInfo.Index> hashSet8 = new LinkedHashSet<>();
        hashSet8.add(new TableInfo.Index("genre_genre_idx", false, List.of("genre"), List.of("ASC")));
        TableInfo tableInfo4 = new TableInfo("genres", hashMap4, hashSet7, hashSet8);
        TableInfo tableRead4 = TableInfo.read(connection, "genres");
        if (!tableInfo4.equals(tableRead4)) {
            return new RoomOpenDelegate.ValidationResult(false, StringUtils.concat("genres(prirelor.gmmp.data.entity.GenreEntity).\n Expected:\n", tableInfo4, "\n Found:\n", tableRead4));
        }
        // The artist_albums check expects one key to artists and one to albums, with different
        // delete actions.
        Map<String, TableInfo.Column> hashMap5 = new LinkedHashMap<>();
        hashMap5.put("artist_id", new TableInfo.Column("artist_id", "INTEGER", true, 0, null, 1));
        hashMap5.put("album_id", new TableInfo.Column("album_id", "INTEGER", true, 0, null, 1));
        hashMap5.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        LinkedHashSet<TableInfo.ForeignKey> hashSet9 = new LinkedHashSet<>();
        hashSet9.add(new TableInfo.ForeignKey("artists", "NO ACTION", "NO ACTION", List.of("artist_id"), List.of("artist_id")));
        // CASCADE as the ON DELETE action matches the album key in the DDL. Reading the file would
        // report CASCADE there, so this entry must say CASCADE too.
        hashSet9.add(new TableInfo.ForeignKey("albums", "CASCADE", "NO ACTION", List.of("album_id"), List.of("album_id")));
        LinkedHashSet<TableInfo.Index> hashSet10 = new LinkedHashSet<>();
        hashSet10.add(new TableInfo.Index("artistalbum_album_idx", false, List.of("album_id"), List.of("ASC")));
        hashSet10.add(new TableInfo.Index("artistalbum_artist_idx", false, List.of("artist_id"), List.of("ASC")));
        TableInfo tableInfo5 = new TableInfo("artist_albums", hashMap5, hashSet9, hashSet10);
        TableInfo tableRead5 = TableInfo.read(connection, "artist_albums");
        if (!tableInfo5.equals(tableRead5)) {
            return new RoomOpenDelegate.ValidationResult(false, StringUtils.concat("artist_albums(prirelor.gmmp.data.entity.relation.ArtistAlbumRelationEntity).\n Expected:\n", tableInfo5, "\n Found:\n", tableRead5));
        }
        // The artist_tracks check has the same shape as artist_albums, except the cascading key
        // points at tracks.song_id.
        Map<String, TableInfo.Column> hashMap6 = new LinkedHashMap<>();
        hashMap6.put("artist_id", new TableInfo.Column("artist_id", "INTEGER", true, 0, null, 1));
        hashMap6.put("song_id", new TableInfo.Column("song_id", "INTEGER", true, 0, null, 1));
        hashMap6.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        LinkedHashSet<TableInfo.ForeignKey> hashSet11 = new LinkedHashSet<>();
        hashSet11.add(new TableInfo.ForeignKey("artists", "NO ACTION", "NO ACTION", List.of("artist_id"), List.of("artist_id")));
        hashSet11.add(new TableInfo.ForeignKey("tracks", "CASCADE", "NO ACTION", List.of("song_id"), List.of("song_id")));
        LinkedHashSet<TableInfo.Index> hashSet12 = new LinkedHashSet<>();
        hashSet12.add(new TableInfo.Index("artisttrack_track_idx", false, List.of("song_id"), List.of("ASC")));
        hashSet12.add(new TableInfo.Index("artisttrack_artist_idx", false, List.of("artist_id"), List.of("ASC")));
        TableInfo tableInfo6 = new TableInfo("artist_tracks", hashMap6, hashSet11, hashSet12);
        TableInfo tableRead6 = TableInfo.read(connection, "artist_tracks");
        if (!tableInfo6.equals(tableRead6)) {
            return new RoomOpenDelegate.ValidationResult(false, StringUtils.concat("artist_tracks(prirelor.gmmp.data.entity.relation.ArtistTrackRelationEntity).\n Expected:\n", tableInfo6, "\n Found:\n", tableRead6));
        }
        // albumartist_albums expects the same keys as artist_albums but with its own index names.
        // A file whose indexes have other names fails even with identical columns.
        Map<String, TableInfo.Column> hashMap7 = new LinkedHashMap<>();
        hashMap7.put("artist_id", new TableInfo.Column("artist_id", "INTEGER", true, 0, null, 1));
        hashMap7.put("album_id", new TableInfo.Column("album_id", "INTEGER", true, 0, null, 1));
        hashMap7.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        LinkedHashSet<TableInfo.ForeignKey> hashSet13 = new LinkedHashSet<>();
        hashSet13.add(new TableInfo.ForeignKey("artists", "NO ACTION", "NO ACTION", List.of("artist_id"), List.of("artist_id")));
        hashSet13.add(new TableInfo.ForeignKey("albums", "CASCADE", "NO ACTION", List.of("album_id"), List.of("album_id")));
        LinkedHashSet<TableInfo.Index> hashSet14 = new LinkedHashSet<>();
        hashSet14.add(new TableInfo.Index("albumartistalbum_album_idx", false, List.of("album_id"), List.of("ASC")));
        hashSet14.add(new TableInfo.Index("albumartistalbum_artist_idx", false, List.of("artist_id"), List.of("ASC")));
        TableInfo tableInfo7 = new TableInfo("albumartist_albums", hashMap7, hashSet13, hashSet14);
        TableInfo tableRead7 = TableInfo.read(connection, "albumartist_albums");
        if (!tableInfo7.equals(tableRead7)) {
            return new RoomOpenDelegate.ValidationResult(false, StringUtils.concat("albumartist_albums(prirelor.gmmp.data.entity.relation.AlbumArtistAlbumRelationEntity).\n Expected:\n", tableInfo7, "\n Found:\n", tableRead7));
        }
        // The genre key is NO ACTION, while the track key cascades on delete.
        Map<String, TableInfo.Column> hashMap8 = new LinkedHashMap<>();
        hashMap8.put("genre_id", new TableInfo.Column("genre_id", "INTEGER", true, 0, null, 1));
        hashMap8.put("song_id", new TableInfo.Column("song_id", "INTEGER", true, 0, null, 1));
        hashMap8.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        LinkedHashSet<TableInfo.ForeignKey> hashSet15 = new LinkedHashSet<>();
        hashSet15.add(new TableInfo.ForeignKey("genres", "NO ACTION", "NO ACTION", List.of("genre_id"), List.of("genre_id")));
        hashSet15.add(new TableInfo.ForeignKey("tracks", "CASCADE", "NO ACTION", List.of("song_id"), List.of("song_id")));
        LinkedHashSet<TableInfo.Index> hashSet16 = new LinkedHashSet<>();
        hashSet16.add(new TableInfo.Index("genretrack_track_idx", false, List.of("song_id"), List.of("ASC")));
        hashSet16.add(new TableInfo.Index("genretrack_genre_idx", false, List.of("genre_id"), List.of("ASC")));
        TableInfo tableInfo8 = new TableInfo("genre_tracks", hashMap8, hashSet15, hashSet16);
        TableInfo tableRead8 = TableInfo.read(connection, "genre_tracks");
        if (!tableInfo8.equals(tableRead8)) {
            return new RoomOpenDelegate.ValidationResult(false, StringUtils.concat("genre_tracks(prirelor.gmmp.data.entity.relation.GenreTrackRelationEntity).\n Expected:\n", tableInfo8, "\n Found:\n", tableRead8));
        }
        // bookmarks has a single foreign key, which cascades from tracks.
        Map<String, TableInfo.Column> hashMap9 = new LinkedHashMap<>();
        hashMap9.put("song_id", new TableInfo.Column("song_id", "INTEGER", true, 0, null, 1));
        hashMap9.put("bookmark_time", new TableInfo.Column("bookmark_time", "INTEGER", true, 0, null, 1));
        hashMap9.put("bookmark_id", new TableInfo.Column("bookmark_id", "INTEGER", true, 1, null, 1));
        LinkedHashSet<TableInfo.ForeignKey> hashSet17 = new LinkedHashSet<>();
        hashSet17.add(new TableInfo.ForeignKey("tracks", "CASCADE", "NO ACTION", List.of("song_id"), List.of("song_id")));
        LinkedHashSet<TableInfo.Index> hashSet18 = new LinkedHashSet<>();
        hashSet18.add(new TableInfo.Index("bookmarker_track_idx", false, List.of("song_id"), List.of("ASC")));
        TableInfo tableInfo9 = new TableInfo("bookmarks", hashMap9, hashSet17, hashSet18);
        TableInfo tableRead9 = TableInfo.read(connection, "bookmarks");
        if (!tableInfo9.equals(tableRead9)) {
            return new RoomOpenDelegate.ValidationResult(false, StringUtils.concat("bookmarks(prirelor.gmmp.data.entity.BookmarkEntity).\n Expected:\n", tableInfo9, "\n Found:\n", tableRead9));
        }
        // playlist_file_table has no foreign keys. Its only index is checked for uniqueness below.
        Map<String, TableInfo.Column> hashMap10 = new LinkedHashMap<>();
        hashMap10.put("playlist_file_uri", new TableInfo.Column("playlist_file_uri", "TEXT", true, 0, null, 1));
        hashMap10.put("playlist_file_display_name", new TableInfo.Column("playlist_file_display_name", "TEXT", true, 0, null, 1));
        hashMap10.put("playlist_file_id", new TableInfo.Column("playlist_file_id", "INTEGER", true, 1, null, 1));
        LinkedHashSet<TableInfo.ForeignKey> hashSet19 = new LinkedHashSet<>();
        LinkedHashSet<TableInfo.Index> hashSet20 = new LinkedHashSet<>();
        // The true flag expects the unique index. A file whose index on playlist_file_uri is not
        // unique fails validation.
        hashSet20.add(new TableInfo.Index("index_playlist_file_table_playlist_file_uri", true, List.of("playlist_file_uri"), List.of("ASC")));
        TableInfo tableInfo10 = new TableInfo("playlist_file_table", hashMap10, hashSet19, hashSet20);
        TableInfo tableRead10 = TableInfo.read(connection, "playlist_file_table");
        if (!tableInfo10.equals(tableRead10)) {
            return new RoomOpenDelegate.ValidationResult(false, StringUtils.concat("playlist_file_table(prirelor.gmmp.data.entity.PlaylistEntity).\n Expected:\n", tableInfo10, "\n Found:\n", tableRead10));
        }
        // The queue_table columns are checked in the order the DDL declares them.
        Map<String, TableInfo.Column> hashMap11 = new LinkedHashMap<>();
        hashMap11.put("queue_position", new TableInfo.Column("queue_position", "INTEGER", true, 0, null, 1));
        hashMap11.put("queue_track_id", new TableInfo.Column("queue_track_id", "INTEGER", true, 0, null, 1));
        hashMap11.put("queue_shuffle_position", new TableInfo.Column("queue_shuffle_position", "INTEGER", true, 0, null, 1));
        hashMap11.put("queue_id", new TableInfo.Column("queue_id", "INTEGER", true, 1, null, 1));
        LinkedHashSet<TableInfo.ForeignKey> hashSet21 = new LinkedHashSet<>();
        // The local column list names queue_track_id and the referenced list names song_id, which
        // mirrors the REFERENCES clause.
        hashSet21.add(new TableInfo.ForeignKey("tracks", "CASCADE", "NO ACTION", List.of("queue_track_id"), List.of("song_id")));
        LinkedHashSet<TableInfo.Index> hashSet22 = new LinkedHashSet<>();
        hashSet22.add(new TableInfo.Index("queuetrack_track_idx", false, List.of("queue_track_id"), List.of("ASC")));
        TableInfo tableInfo11 = new TableInfo("queue_table", hashMap11, hashSet21, hashSet22);
        TableInfo tableRead11 = TableInfo.read(connection, "queue_table");
        if (!tableInfo11.equals(tableRead11)) {
            return new RoomOpenDelegate.ValidationResult(false, StringUtils.concat("queue_table(prirelor.gmmp.data.entity.QueueEntity).\n Expected:\n", tableInfo11, "\n Found:\n", tableRead11));
        }
        // The composers check is the same as for artists, minus the art and rating columns.
        Map<String, TableInfo.Column> hashMap12 = new LinkedHashMap<>();
        hashMap12.put("composer", new TableInfo.Column("composer", "TEXT", true, 0, null, 1));
        hashMap12.put("composer_sort", new TableInfo.Column("composer_sort", "TEXT", true, 0, null, 1));
        hashMap12.put("composer_date_added", new TableInfo.Column("composer_date_added", "INTEGER", true, 0, null, 1));
        hashMap12.put("composer_id", new TableInfo.Column("composer_id", "INTEGER", true, 1, null, 1));
        LinkedHashSet<TableInfo.ForeignKey> hashSet23 = new LinkedHashSet<>();
        LinkedHashSet<TableInfo.Index> hashSet24 = new LinkedHashSet<>();
        hashSet24.add(new TableInfo.Index("composer_composer_idx", false, List.of("composer"), List.of("ASC")));
        TableInfo tableInfo12 = new TableInfo("composers", hashMap12, hashSet23, hashSet24);
        TableInfo tableRead12 = TableInfo.read(connection, "composers");
        if (!tableInfo12.equals(tableRead12)) {
            return new RoomOpenDelegate.ValidationResult(false, StringUtils.concat("composers(prirelor.gmmp.data.entity.ComposerEntity).\n Expected:\n", tableInfo12, "\n Found:\n", tableRead12));
        }
        // composer_albums is checked like artist_albums, with composers taking the place of
        // artists.
        Map<String, TableInfo.Column> hashMap13 = new LinkedHashMap<>();
        hashMap13.put("composer_id", new TableInfo.Column("composer_id", "INTEGER", true, 0, null, 1));
        hashMap13.put("album_id", new TableInfo.Column("album_id", "INTEGER", true, 0, null, 1));
        hashMap13.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        LinkedHashSet<TableInfo.ForeignKey> hashSet25 = new LinkedHashSet<>();
        hashSet25.add(new TableInfo.ForeignKey("composers", "NO ACTION", "NO ACTION", List.of("composer_id"), List.of("composer_id")));
        hashSet25.add(new TableInfo.ForeignKey("albums", "CASCADE", "NO ACTION", List.of("album_id"), List.of("album_id")));
        LinkedHashSet<TableInfo.Index> hashSet26 = new LinkedHashSet<>();
        hashSet26.add(new TableInfo.Index("composeralbum_album_idx", false, List.of("album_id"), List.of("ASC")));
        hashSet26.add(new TableInfo.Index("composeralbum_composer_idx", false, List.of("composer_id"), List.of("ASC")));
        TableInfo tableInfo13 = new TableInfo("composer_albums", hashMap13, hashSet25, hashSet26);
        TableInfo tableRead13 = TableInfo.read(connection, "composer_albums");
        if (!tableInfo13.equals(tableRead13)) {
            return new RoomOpenDelegate.ValidationResult(false, StringUtils.concat("composer_albums(prirelor.gmmp.data.entity.relation.ComposerAlbumRelationEntity).\n Expected:\n", tableInfo13, "\n Found:\n", tableRead13));
        }
        // composer_tracks is checked like artist_tracks, with composers taking the place of
        // artists.
        Map<String, TableInfo.Column> hashMap14 = new LinkedHashMap<>();
        hashMap14.put("composer_id", new TableInfo.Column("composer_id", "INTEGER", true, 0, null, 1));
        hashMap14.put("song_id", new TableInfo.Column("song_id", "INTEGER", true, 0, null, 1));
        hashMap14.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        LinkedHashSet<TableInfo.ForeignKey> hashSet27 = new LinkedHashSet<>();
        hashSet27.add(new TableInfo.ForeignKey("composers", "NO ACTION", "NO ACTION", List.of("composer_id"), List.of("composer_id")));
        hashSet27.add(new TableInfo.ForeignKey("tracks", "CASCADE", "NO ACTION", List.of("song_id"), List.of("song_id")));
        LinkedHashSet<TableInfo.Index> hashSet28 = new LinkedHashSet<>();
        hashSet28.add(new TableInfo.Index("composertrack_track_idx", false, List.of("song_id"), List.of("ASC")));
        hashSet28.add(new TableInfo.Index("composertrack_composer_idx", false, List.of("composer_id"), List.of("ASC")));
        TableInfo tableInfo14 = new TableInfo("composer_tracks", hashMap14, hashSet27, hashSet28);
        TableInfo tableRead14 = TableInfo.read(connection, "composer_tracks");
        if (!tableInfo14.equals(tableRead14)) {
            return new RoomOpenDelegate.ValidationResult(false, StringUtils.concat("composer_tracks(prirelor.gmmp.data.entity.relation.ComposerTrackRelationEntity).\n Expected:\n", tableInfo14, "\n Found:\n", tableRead14));
        }
        // auto_dj_table has only two columns: the track reference and its own key.
        Map<String, TableInfo.Column> hashMap15 = new LinkedHashMap<>();
        hashMap15.put("auto_dj_track_id", new TableInfo.Column("auto_dj_track_id", "INTEGER", true, 0, null, 1));
        hashMap15.put("auto_dj_id", new TableInfo.Column("auto_dj_id", "INTEGER", true, 1, null, 1));
        LinkedHashSet<TableInfo.ForeignKey> hashSet29 = new LinkedHashSet<>();
        // The key from auto_dj_track_id to tracks.song_id cascades on delete.
        hashSet29.add(new TableInfo.ForeignKey("tracks", "CASCADE", "NO ACTION", List.of("auto_dj_track_id"), List.of("song_id")));
        LinkedHashSet<TableInfo.Index> hashSet30 = new LinkedHashSet<>();
        hashSet30.add(new TableInfo.Index("autodjtrack_track_idx", false, List.of("auto_dj_track_id"), List.of("ASC")));
        TableInfo tableInfo15 = new TableInfo("auto_dj_table", hashMap15, hashSet29, hashSet30);
        TableInfo tableRead15 = TableInfo.read(connection, "auto_dj_table");
        if (!tableInfo15.equals(tableRead15)) {
            return new RoomOpenDelegate.ValidationResult(false, StringUtils.concat("auto_dj_table(prirelor.gmmp.data.entity.FenteBexEntity).\n Expected:\n", tableInfo15, "\n Found:\n", tableRead15));
        }
        // album_mbids expects a NOT NULL text mbid and a cascading key to albums.
        Map<String, TableInfo.Column> hashMap16 = new LinkedHashMap<>();
        hashMap16.put("album_id", new TableInfo.Column("album_id", "INTEGER", true, 0, null, 1));
        hashMap16.put("mbid", new TableInfo.Column("mbid", "TEXT", true, 0, null, 1));
        hashMap16.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        LinkedHashSet<TableInfo.ForeignKey> hashSet31 = new LinkedHashSet<>();
        hashSet31.add(new TableInfo.ForeignKey("albums", "CASCADE", "NO ACTION", List.of("album_id"), List.of("album_id")));
        LinkedHashSet<TableInfo.Index> hashSet32 = new LinkedHashSet<>();
        // The unique flag here enforces one mbid row per album. If it were false, validation would
        // fail against the created table.
        hashSet32.add(new TableInfo.Index("index_album_mbids_album_id", true, List.of("album_id"), List.of("ASC")));
        TableInfo tableInfo16 = new TableInfo("album_mbids", hashMap16, hashSet31, hashSet32);
        TableInfo tableRead16 = TableInfo.read(connection, "album_mbids");
        if (!tableInfo16.equals(tableRead16)) {
            return new RoomOpenDelegate.ValidationResult(false, StringUtils.concat("album_mbids(prirelor.gmmp.data.entity.mbid.AlbumMbidEntity).\n Expected:\n", tableInfo16, "\n Found:\n", tableRead16));
        }
        // artist_mbids mirrors album_mbids, with its key pointing at artists.
        Map<String, TableInfo.Column> hashMap17 = new LinkedHashMap<>();
        hashMap17.put("artist_id", new TableInfo.Column("artist_id", "INTEGER", true, 0, null, 1));
        hashMap17.put("mbid", new TableInfo.Column("mbid", "TEXT", true, 0, null, 1));
        hashMap17.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        LinkedHashSet<TableInfo.ForeignKey> hashSet33 = new LinkedHashSet<>();
        hashSet33.add(new TableInfo.ForeignKey("artists", "CASCADE", "NO ACTION", List.of("artist_id"), List.of("artist_id")));
        LinkedHashSet<TableInfo.Index> hashSet34 = new LinkedHashSet<>();
        hashSet34.add(new TableInfo.Index("index_artist_mbids_artist_id", true, List.of("artist_id"), List.of("ASC")));
        TableInfo tableInfo17 = new TableInfo("artist_mbids", hashMap17, hashSet33, hashSet34);
        TableInfo tableRead17 = TableInfo.read(connection, "artist_mbids");
        if (!tableInfo17.equals(tableRead17)) {
            return new RoomOpenDelegate.ValidationResult(false, StringUtils.concat("artist_mbids(prirelor.gmmp.data.entity.mbid.ArtistMbidEntity).\n Expected:\n", tableInfo17, "\n Found:\n", tableRead17));
        }
        // album_shuffle_table has only the album reference and its own key.
        Map<String, TableInfo.Column> hashMap18 = new LinkedHashMap<>();
        hashMap18.put("album_shuffle_album_id", new TableInfo.Column("album_shuffle_album_id", "INTEGER", true, 0, null, 1));
        hashMap18.put("album_shuffle_id", new TableInfo.Column("album_shuffle_id", "INTEGER", true, 1, null, 1));
        LinkedHashSet<TableInfo.ForeignKey> hashSet35 = new LinkedHashSet<>();
        // The local column album_shuffle_album_id references albums.album_id and cascades on
        // delete.
        hashSet35.add(new TableInfo.ForeignKey("albums", "CASCADE", "NO ACTION", List.of("album_shuffle_album_id"), List.of("album_id")));
        LinkedHashSet<TableInfo.Index> hashSet36 = new LinkedHashSet<>();
        hashSet36.add(new TableInfo.Index("albumshufflealbum_album_idx", false, List.of("album_shuffle_album_id"), List.of("ASC")));
        TableInfo tableInfo18 = new TableInfo("album_shuffle_table", hashMap18, hashSet35, hashSet36);
        TableInfo tableRead18 = TableInfo.read(connection, "album_shuffle_table");
        if (!tableInfo18.equals(tableRead18)) {
            return new RoomOpenDelegate.ValidationResult(false, StringUtils.concat("album_shuffle_table(prirelor.gmmp.data.entity.BelreTixEntity).\n Expected:\n", tableInfo18, "\n Found:\n", tableRead18));
        }
        // Reached only when all eighteen tables matched. No message is needed on success.
        return new RoomOpenDelegate.ValidationResult(true, null);
    }
}
