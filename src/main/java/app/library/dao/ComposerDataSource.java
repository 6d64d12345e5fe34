package app.library.dao;

import app.db.CursorListMapper;
import app.db.CursorWrapper;
import app.db.QueryProvider;
import app.norrolix.ResourceEncoder;
import app.media.Folder;
import app.util2.DataUtils;

import java.util.ArrayList;
import java.util.List;
import androidx.room.RoomDatabase;

/**
 * Pages composer rows into Folder objects with the same mapping as the type-0 branch of
 * ComposerOrTrackQuery.
 */
public final class ComposerDataSource extends CursorListMapper<Folder> {
    @Override // app.db.CursorListMapper
    public final List mapCursor(CursorWrapper cursorWrapper) {
        // Column indexes are resolved once per cursor, not per row. A missing column yields -1 and
        // its field is skipped.
        int columnIndex = DataUtils.findColumnIndex(cursorWrapper, "composer_id");
        int columnIndex2 = DataUtils.findColumnIndex(cursorWrapper, "composer");
        int columnIndex3 = DataUtils.findColumnIndex(cursorWrapper, "composer_date_added");
        int columnIndex4 = DataUtils.findColumnIndex(cursorWrapper, "custom_sort");
        ArrayList arrayList = new ArrayList();
        while (cursorWrapper.cursor.moveToNext()) {
            // Numbers and NULL checks go through the raw cursor, while strings go through
            // CursorWrapper.getString.
            Folder folder2 = new Folder(columnIndex == -1 ? 0L : cursorWrapper.cursor.getLong(columnIndex));
            if (columnIndex2 != -1) {
                folder2.name = cursorWrapper.getString(columnIndex2);
            }
            if (columnIndex3 != -1) {
                folder2.date = ResourceEncoder.longToDate(cursorWrapper.cursor.isNull(columnIndex3) ? null : Long.valueOf(cursorWrapper.cursor.getLong(columnIndex3)));
            }
            if (columnIndex4 != -1) {
                if (cursorWrapper.cursor.isNull(columnIndex4)) {
                    folder2.path = null;
                } else {
                    folder2.path = cursorWrapper.getString(columnIndex4);
                }
            }
            arrayList.add(folder2);
        }
        return arrayList;
    }

    public ComposerDataSource(RoomDatabase appDatabase, QueryProvider queryProvider, String[] strArr) {
        super(appDatabase, queryProvider, strArr);
    }
}
