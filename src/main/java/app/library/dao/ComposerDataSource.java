/*
 * Serves pages of composer rows as Folder objects for the paging library. LimitOffsetDataSource
 * runs the query one page at a time, and convertRows maps each page's Cursor. Unlike readComposer,
 * every column is optional here, and a missing column leaves the Folder's default in place instead
 * of failing.
 */
package app.library.dao;

import android.database.Cursor;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.room.util.CursorUtil;
import androidx.sqlite.db.SupportSQLiteQuery;

import app.norrolix.ResourceEncoder;
import app.media.Folder;

import java.util.ArrayList;
import java.util.List;
import androidx.room.RoomDatabase;

public final class ComposerDataSource extends LimitOffsetDataSource<Folder> {
    @Override // app.db.CursorListMapper
    protected final List convertRows(Cursor cursorWrapper) {
        int columnIndex = CursorUtil.getColumnIndex(cursorWrapper, "composer_id");
        int columnIndex2 = CursorUtil.getColumnIndex(cursorWrapper, "composer");
        int columnIndex3 = CursorUtil.getColumnIndex(cursorWrapper, "composer_date_added");
        int columnIndex4 = CursorUtil.getColumnIndex(cursorWrapper, "custom_sort");
        ArrayList arrayList = new ArrayList();
        while (cursorWrapper.moveToNext()) {
            Folder folder2 = new Folder(columnIndex == -1 ? 0L : cursorWrapper.getLong(columnIndex));
            if (columnIndex2 != -1) {
                folder2.name = cursorWrapper.getString(columnIndex2);
            }
            if (columnIndex3 != -1) {
                folder2.date = ResourceEncoder.longToDate(cursorWrapper.isNull(columnIndex3) ? null : Long.valueOf(cursorWrapper.getLong(columnIndex3)));
            }
            if (columnIndex4 != -1) {
                if (cursorWrapper.isNull(columnIndex4)) {
                    folder2.path = null;
                } else {
                    folder2.path = cursorWrapper.getString(columnIndex4);
                }
            }
            arrayList.add(folder2);
        }
        return arrayList;
    }

    /**
     * strArr names the tables whose changes invalidate this source; ComposerDataSourceFactory
     * passes {"composers"}.
     */
    public ComposerDataSource(RoomDatabase appDatabase, SupportSQLiteQuery queryProvider, String[] strArr) {
        super(appDatabase, queryProvider, strArr);
    }
}
