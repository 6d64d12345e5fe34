/*
 * ComposerDao uses this class with type 0 for observeTracks and getTracks, passing the spec's own
 * SQL as sql. invoke prepares the statement on the given connection, binds arguments from spec,
 * and looks up column indexes once. It then steps through every row and closes the statement in
 * finally whether mapping finishes or throws. The composer branch treats every column as optional.
 * The track branch throws IllegalStateException when any of four required columns is missing from
 * a result that has rows.
 */
package app.library.dao;

import androidx.room.util.SQLiteStatementUtil;
import app.functions.Callback;
import androidx.sqlite.SQLiteConnection;
import androidx.room.RoomRawQuery;
import androidx.sqlite.SQLiteStatement;
import app.norrolix.ResourceEncoder;
import app.media.Folder;
import data.model.CueSheetItem;

import java.util.ArrayList;
import java.util.Date;

/**
 * Runs the SQL in sql against the SQLiteConnection passed to invoke and maps every row into a list.
 * queryType 0 builds Folder rows from composer columns. Any other value builds CueSheetItem rows
 * from track columns.
 */
public final class ComposerOrTrackQuery implements Callback {
    // 0 reads composers, any other value reads tracks
    public final int queryType;
    /**
     * The statement is prepared from this string while the bindings come from spec, so the
     * placeholders in both must agree.
     */
    public final String sql;
    public final RoomRawQuery spec;

    /**
     * The constructor takes sql, spec, then type; ComposerDao always passes 0.
     */
    public ComposerOrTrackQuery(String str, RoomRawQuery querySpec, int i) {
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
                    // Arguments must be bound before the first step(), or the placeholders read as
                    // NULL.
                    querySpec.getBindingFunction().invoke(sqlStatementCompileStatement);
                    // Indexes are resolved once per call, and -1 marks a column the query does not
                    // select.
                    int columnIndex = SQLiteStatementUtil.getColumnIndex(sqlStatementCompileStatement, "composer_id");
                    int columnIndex2 = SQLiteStatementUtil.getColumnIndex(sqlStatementCompileStatement, "composer");
                    int columnIndex3 = SQLiteStatementUtil.getColumnIndex(sqlStatementCompileStatement, "composer_date_added");
                    int columnIndex4 = SQLiteStatementUtil.getColumnIndex(sqlStatementCompileStatement, "custom_sort");
                    ArrayList arrayList = new ArrayList();
                    while (sqlStatementCompileStatement.step()) {
                        // composer_id is the only constructor input. Without it, every Folder gets
                        // id 0.
                        Folder folder2 = new Folder(columnIndex == -1 ? 0L : sqlStatementCompileStatement.getLong(columnIndex));
                        if (columnIndex2 != -1) {
                            folder2.name = sqlStatementCompileStatement.getText(columnIndex2);
                        }
                        if (columnIndex3 != -1) {
                            // A SQL NULL composer_date_added goes to longToDate as null. When the
                            // column is absent, date keeps its default.
                            folder2.date = ResourceEncoder.longToDate(sqlStatementCompileStatement.isNull(columnIndex3) ? null : Long.valueOf(sqlStatementCompileStatement.getLong(columnIndex3)));
                        }
                        // custom_sort fills path. For example, a row holding NULL there gives a
                        // null path, and a row holding "b" gives "b".
                        if (columnIndex4 != -1) {
                            if (sqlStatementCompileStatement.isNull(columnIndex4)) {
                                folder2.path = null;
                            } else {
                                folder2.path = sqlStatementCompileStatement.getText(columnIndex4);
                            }
                        }
                        arrayList.add(folder2);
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
                    // The track column names are looked up once, before stepping.
                    int columnIndex5 = SQLiteStatementUtil.getColumnIndex(sqlStatementCompileStatement2, "track_name");
                    int columnIndex6 = SQLiteStatementUtil.getColumnIndex(sqlStatementCompileStatement2, "track_no");
                    int columnIndex7 = SQLiteStatementUtil.getColumnIndex(sqlStatementCompileStatement2, "disc_no");
                    int columnIndex8 = SQLiteStatementUtil.getColumnIndex(sqlStatementCompileStatement2, "album_id");
                    int columnIndex9 = SQLiteStatementUtil.getColumnIndex(sqlStatementCompileStatement2, "track_year");
                    int columnIndex10 = SQLiteStatementUtil.getColumnIndex(sqlStatementCompileStatement2, "track_duration");
                    int columnIndex11 = SQLiteStatementUtil.getColumnIndex(sqlStatementCompileStatement2, "song_rating");
                    int columnIndex12 = SQLiteStatementUtil.getColumnIndex(sqlStatementCompileStatement2, "playcount");
                    int columnIndex13 = SQLiteStatementUtil.getColumnIndex(sqlStatementCompileStatement2, "skipcount");
                    int columnIndex14 = SQLiteStatementUtil.getColumnIndex(sqlStatementCompileStatement2, "track_uri");
                    int columnIndex15 = SQLiteStatementUtil.getColumnIndex(sqlStatementCompileStatement2, "track_date_added");
                    int columnIndex16 = SQLiteStatementUtil.getColumnIndex(sqlStatementCompileStatement2, "track_last_played");
                    int columnIndex17 = SQLiteStatementUtil.getColumnIndex(sqlStatementCompileStatement2, "track_placeholder");
                    int columnIndex18 = SQLiteStatementUtil.getColumnIndex(sqlStatementCompileStatement2, "song_id");
                    ArrayList arrayList2 = new ArrayList();
                    while (sqlStatementCompileStatement2.step()) {
                        // The required-column checks run inside the loop. A result with no rows
                        // therefore returns an empty list even if track_name is not selected,
                        // while a result with rows throws on the first row.
                        if (columnIndex5 == -1) {
                            throw new IllegalStateException("Missing value for a NON-NULL column 'track_name', found NULL value instead.");
                        }
                        String string = sqlStatementCompileStatement2.getText(columnIndex5);
                        // track_no defaults to 0 when the column is absent, as do track_year and
                        // track_duration below. Each long is narrowed to int, so values above
                        // Integer.MAX_VALUE wrap.
                        int i = columnIndex6 == -1 ? 0 : (int) sqlStatementCompileStatement2.getLong(columnIndex6);
                        if (columnIndex7 != -1) {
                            sqlStatementCompileStatement2.getLong(columnIndex7);
                        }
                        if (columnIndex8 != -1) {
                            sqlStatementCompileStatement2.getLong(columnIndex8);
                        }
                        int i2 = columnIndex9 == -1 ? 0 : (int) sqlStatementCompileStatement2.getLong(columnIndex9);
                        int i3 = columnIndex10 == -1 ? 0 : (int) sqlStatementCompileStatement2.getLong(columnIndex10);
                        if (columnIndex11 != -1) {
                            sqlStatementCompileStatement2.getLong(columnIndex11);
                        }
                        if (columnIndex12 != -1) {
                            sqlStatementCompileStatement2.getLong(columnIndex12);
                        }
                        if (columnIndex13 != -1) {
                            sqlStatementCompileStatement2.getLong(columnIndex13);
                        }
                        if (columnIndex14 == -1) {
                            throw new IllegalStateException("Missing value for a NON-NULL column 'track_uri', found NULL value instead.");
                        }
                        // track_uri must be selected, or the row throws IllegalStateException.
                        String string2 = sqlStatementCompileStatement2.getText(columnIndex14);
                        if (columnIndex15 == -1) {
                            throw new IllegalStateException("Missing value for a NON-NULL column 'track_date_added', found NULL value instead.");
                        }
                        // track_date_added must be selected but may hold SQL NULL, which becomes
                        // longToDate(null). track_last_played follows the same rule.
                        Date dateLongToDate = ResourceEncoder.longToDate(sqlStatementCompileStatement2.isNull(columnIndex15) ? null : Long.valueOf(sqlStatementCompileStatement2.getLong(columnIndex15)));
                        if (columnIndex16 == -1) {
                            throw new IllegalStateException("Missing value for a NON-NULL column 'track_last_played', found NULL value instead.");
                        }
                        Date dateLongToDate2 = ResourceEncoder.longToDate(sqlStatementCompileStatement2.isNull(columnIndex16) ? null : Long.valueOf(sqlStatementCompileStatement2.getLong(columnIndex16)));
                        if (columnIndex17 != -1) {
                            sqlStatementCompileStatement2.getLong(columnIndex17);
                        }
                        // The constructor arguments are name, track number, year, duration, uri,
                        // date added and last played. For example, a row with "Aria", 3, 1999 and
                        // 240 gives CueSheetItem("Aria", 3, 1999, 240, uri, added, played).
                        CueSheetItem cueSheetItem = new CueSheetItem(string, i, i2, i3, string2, dateLongToDate, dateLongToDate2);
                        if (columnIndex18 != -1) {
                            // song_id is optional. When it is absent, the item keeps the id its
                            // constructor gives it.
                            cueSheetItem.id = sqlStatementCompileStatement2.getLong(columnIndex18);
                        }
                        arrayList2.add(cueSheetItem);
                    }
                    // The statement is closed in finally after the last row, or as soon as a check
                    // throws.
                    return arrayList2;
                } finally {
                    sqlStatementCompileStatement2.close();
                }
        }
    }
}
