/*
 * Maps Room raw-query results into media objects over one SQLiteConnection. invoke prepares sql
 * and lets spec bind the arguments. It then looks up each known column by name once, steps through
 * the rows building Artist or Track2 objects, and closes the statement in finally, even if mapping
 * throws. Every column in both branches is optional: a missing one leaves the object's default,
 * and nothing is thrown for it. The target field for each column is fixed in this code rather than
 * by matching names, so renaming either a column or a field means editing the pairs here.
 */
package app.library.dao;

import androidx.room.util.SQLiteStatementUtil;
import app.functions.Callback;
import androidx.sqlite.SQLiteConnection;
import androidx.room.RoomRawQuery;
import androidx.sqlite.SQLiteStatement;
import app.norrolix.ResourceEncoder;
import app.media.Artist;
import app.media.Track2;

import java.util.ArrayList;

/**
 * Runs the SQL in sql against the SQLiteConnection passed to invoke. queryType 0 maps genre rows to Artist
 * objects; any other value maps track rows to Track2 objects.
 */
public final class MusicListQuery implements Callback {
    // 0 reads genres, any other value reads tracks
    public final int queryType;
    /**
     * The statement is prepared from this string while the argument bindings come from spec, so
     * the two must agree on placeholder count and order.
     */
    public final String sql;
    public final RoomRawQuery spec;

    /**
     * The constructor takes sql, spec, then type, which differs from the field order.
     */
    public MusicListQuery(String str, RoomRawQuery querySpec, int i) {
        this.queryType = i;
        this.sql = str;
        this.spec = querySpec;
    }

    @Override // app.core.Callback
    public final Object invoke(Object obj) {
        RoomRawQuery querySpec = this.spec;
        String str = this.sql;
        switch (this.queryType) {
            case 0:
                // The argument to invoke must be an SQLiteConnection, or the cast throws.
                SQLiteStatement sqlStatementCompileStatement = ((SQLiteConnection) obj).prepare(str);
                try {
                    // Arguments are bound before the first step. Any placeholder left unbound
                    // reads as NULL in SQLite.
                    querySpec.getBindingFunction().invoke(sqlStatementCompileStatement);
                    // getColumnIndex returns -1 for a column the query does not select. Each index
                    // is found once and reused for every row.
                    int columnIndex = SQLiteStatementUtil.getColumnIndex(sqlStatementCompileStatement, "genre_id");
                    int columnIndex2 = SQLiteStatementUtil.getColumnIndex(sqlStatementCompileStatement, "genre");
                    int columnIndex3 = SQLiteStatementUtil.getColumnIndex(sqlStatementCompileStatement, "genre_date_added");
                    ArrayList arrayList = new ArrayList();
                    while (sqlStatementCompileStatement.step()) {
                        // genre_id is the only constructor input, so a query that does not select
                        // it yields Artists with id 0.
                        Artist artist2 = new Artist(columnIndex == -1 ? 0L : sqlStatementCompileStatement.getLong(columnIndex));
                        if (columnIndex2 != -1) {
                            artist2.name = sqlStatementCompileStatement.getText(columnIndex2);
                        }
                        if (columnIndex3 != -1) {
                            // A SQL NULL genre_date_added goes to longToDate as null. When the
                            // column is absent, date keeps its default.
                            artist2.date = ResourceEncoder.longToDate(sqlStatementCompileStatement.isNull(columnIndex3) ? null : Long.valueOf(sqlStatementCompileStatement.getLong(columnIndex3)));
                        }
                        arrayList.add(artist2);
                    }
                    // Returning inside try still runs finally, so the statement is closed. A query
                    // with no rows gives an empty list.
                    return arrayList;
                } finally {
                    sqlStatementCompileStatement.close();
                }
            default:
                SQLiteStatement sqlStatementCompileStatement2 = ((SQLiteConnection) obj).prepare(str);
                try {
                    querySpec.getBindingFunction().invoke(sqlStatementCompileStatement2);
                    // All 23 track column names are looked up before the first row is read. Any
                    // name the query does not select comes back as -1 and is skipped for every
                    // row.
                    int columnIndex4 = SQLiteStatementUtil.getColumnIndex(sqlStatementCompileStatement2, "song_id");
                    int columnIndex5 = SQLiteStatementUtil.getColumnIndex(sqlStatementCompileStatement2, "track_name");
                    int columnIndex6 = SQLiteStatementUtil.getColumnIndex(sqlStatementCompileStatement2, "track_no");
                    int columnIndex7 = SQLiteStatementUtil.getColumnIndex(sqlStatementCompileStatement2, "track_uri");
                    int columnIndex8 = SQLiteStatementUtil.getColumnIndex(sqlStatementCompileStatement2, "track_duration");
                    int columnIndex9 = SQLiteStatementUtil.getColumnIndex(sqlStatementCompileStatement2, "track_year");
                    int columnIndex10 = SQLiteStatementUtil.getColumnIndex(sqlStatementCompileStatement2, "artist");
                    int columnIndex11 = SQLiteStatementUtil.getColumnIndex(sqlStatementCompileStatement2, "album_art");
                    int columnIndex12 = SQLiteStatementUtil.getColumnIndex(sqlStatementCompileStatement2, "album");
                    int columnIndex13 = SQLiteStatementUtil.getColumnIndex(sqlStatementCompileStatement2, "album_year");
                    int columnIndex14 = SQLiteStatementUtil.getColumnIndex(sqlStatementCompileStatement2, "song_rating");
                    int columnIndex15 = SQLiteStatementUtil.getColumnIndex(sqlStatementCompileStatement2, "genre");
                    int columnIndex16 = SQLiteStatementUtil.getColumnIndex(sqlStatementCompileStatement2, "disc_no");
                    int columnIndex17 = SQLiteStatementUtil.getColumnIndex(sqlStatementCompileStatement2, "playcount");
                    int columnIndex18 = SQLiteStatementUtil.getColumnIndex(sqlStatementCompileStatement2, "skipcount");
                    int columnIndex19 = SQLiteStatementUtil.getColumnIndex(sqlStatementCompileStatement2, "custom_sort");
                    int columnIndex20 = SQLiteStatementUtil.getColumnIndex(sqlStatementCompileStatement2, "track_date_added");
                    int columnIndex21 = SQLiteStatementUtil.getColumnIndex(sqlStatementCompileStatement2, "track_date_updated");
                    int columnIndex22 = SQLiteStatementUtil.getColumnIndex(sqlStatementCompileStatement2, "track_last_played");
                    int columnIndex23 = SQLiteStatementUtil.getColumnIndex(sqlStatementCompileStatement2, "albumartist");
                    int columnIndex24 = SQLiteStatementUtil.getColumnIndex(sqlStatementCompileStatement2, "composer");
                    int columnIndex25 = SQLiteStatementUtil.getColumnIndex(sqlStatementCompileStatement2, "album_id");
                    int columnIndex26 = SQLiteStatementUtil.getColumnIndex(sqlStatementCompileStatement2, "artist_id");
                    ArrayList arrayList2 = new ArrayList();
                    while (sqlStatementCompileStatement2.step()) {
                        // song_id feeds the Track2 constructor, so without it every track gets id
                        // 0.
                        Track2 track2 = new Track2(columnIndex4 == -1 ? 0L : sqlStatementCompileStatement2.getLong(columnIndex4));
                        if (columnIndex5 != -1) {
                            track2.name = sqlStatementCompileStatement2.getText(columnIndex5);
                        }
                        if (columnIndex6 != -1) {
                            // The (int) cast keeps only the low 32 bits of the stored long, so a
                            // value above Integer.MAX_VALUE wraps. The same applies to every int
                            // field set below.
                            track2.trackNo = (int) sqlStatementCompileStatement2.getLong(columnIndex6);
                        }
                        if (columnIndex7 != -1) {
                            track2.filePath = sqlStatementCompileStatement2.getText(columnIndex7);
                        }
                        if (columnIndex8 != -1) {
                            track2.duration = (int) sqlStatementCompileStatement2.getLong(columnIndex8);
                        }
                        if (columnIndex9 != -1) {
                            // track_year is copied into bitrate. In the same way, album_art goes
                            // to albumArtist, album_year to playCount and genre to folder.
                            track2.bitrate = (int) sqlStatementCompileStatement2.getLong(columnIndex9);
                        }
                        if (columnIndex10 != -1) {
                            track2.artist = sqlStatementCompileStatement2.getText(columnIndex10);
                        }
                        if (columnIndex11 != -1) {
                            // album_art is the first column checked with isNull, and SQL NULL
                            // becomes a null albumArtist instead of being read as text.
                            if (sqlStatementCompileStatement2.isNull(columnIndex11)) {
                                track2.albumArtist = null;
                            } else {
                                track2.albumArtist = sqlStatementCompileStatement2.getText(columnIndex11);
                            }
                        }
                        if (columnIndex12 != -1) {
                            track2.album = sqlStatementCompileStatement2.getText(columnIndex12);
                        }
                        if (columnIndex13 != -1) {
                            track2.playCount = (int) sqlStatementCompileStatement2.getLong(columnIndex13);
                        }
                        if (columnIndex14 != -1) {
                            track2.rating = (int) sqlStatementCompileStatement2.getLong(columnIndex14);
                        }
                        if (columnIndex15 != -1) {
                            track2.folder = sqlStatementCompileStatement2.getText(columnIndex15);
                        }
                        if (columnIndex16 != -1) {
                            // disc_no goes to mediaType, playcount goes to sortOrder and skipcount
                            // goes to flags, each narrowed to int.
                            track2.mediaType = (int) sqlStatementCompileStatement2.getLong(columnIndex16);
                        }
                        if (columnIndex17 != -1) {
                            track2.sortOrder = (int) sqlStatementCompileStatement2.getLong(columnIndex17);
                        }
                        if (columnIndex18 != -1) {
                            track2.flags = (int) sqlStatementCompileStatement2.getLong(columnIndex18);
                        }
                        if (columnIndex19 != -1) {
                            // custom_sort fills genre, and SQL NULL maps to null.
                            if (sqlStatementCompileStatement2.isNull(columnIndex19)) {
                                track2.genre = null;
                            } else {
                                track2.genre = sqlStatementCompileStatement2.getText(columnIndex19);
                            }
                        }
                        if (columnIndex20 != -1) {
                            // Each of the three date columns turns SQL NULL into longToDate(null),
                            // and a non-null value is passed on as epoch milliseconds.
                            track2.dateAdded = ResourceEncoder.longToDate(sqlStatementCompileStatement2.isNull(columnIndex20) ? null : Long.valueOf(sqlStatementCompileStatement2.getLong(columnIndex20)));
                        }
                        if (columnIndex21 != -1) {
                            track2.dateModified = ResourceEncoder.longToDate(sqlStatementCompileStatement2.isNull(columnIndex21) ? null : Long.valueOf(sqlStatementCompileStatement2.getLong(columnIndex21)));
                        }
                        if (columnIndex22 != -1) {
                            track2.lastPlayed = ResourceEncoder.longToDate(sqlStatementCompileStatement2.isNull(columnIndex22) ? null : Long.valueOf(sqlStatementCompileStatement2.getLong(columnIndex22)));
                        }
                        if (columnIndex23 != -1) {
                            // albumartist fills sortAlbum, and composer fills sortArtist with a
                            // NULL check.
                            track2.sortAlbum = sqlStatementCompileStatement2.getText(columnIndex23);
                        }
                        if (columnIndex24 != -1) {
                            if (sqlStatementCompileStatement2.isNull(columnIndex24)) {
                                track2.sortArtist = null;
                            } else {
                                track2.sortArtist = sqlStatementCompileStatement2.getText(columnIndex24);
                            }
                        }
                        if (columnIndex25 != -1) {
                            // album_id and artist_id are kept as full longs in lastUpdated and
                            // lastChecked, without the int cast used for the other numbers.
                            track2.lastUpdated = sqlStatementCompileStatement2.getLong(columnIndex25);
                        }
                        if (columnIndex26 != -1) {
                            track2.lastChecked = sqlStatementCompileStatement2.getLong(columnIndex26);
                        }
                        arrayList2.add(track2);
                    }
                    // The statement is closed in finally after the last row, or when any getter
                    // throws.
                    return arrayList2;
                } finally {
                    sqlStatementCompileStatement2.close();
                }
        }
    }
}
