// Stand-in for the old room paging LimitOffsetDataSource (not served with Room 2.7): pages a query's rows with LIMIT/OFFSET and invalidates itself when the InvalidationTracker reports a change to one of the tables.
package androidx.room.paging;

import android.database.Cursor;

import androidx.paging.PositionalDataSource;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteQuery;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public abstract class LimitOffsetDataSource<T> extends PositionalDataSource<T> {
    private final RoomDatabase db;
    private final RoomSQLiteQuery sourceQuery;
    private final String countQuery;
    private final String limitOffsetQuery;
    private final boolean inTransaction;
    private final InvalidationTracker.Observer observer;

    protected LimitOffsetDataSource(RoomDatabase db, SupportSQLiteQuery query, String... tables) {
        this(db, query, false, tables);
    }

    protected LimitOffsetDataSource(RoomDatabase db, SupportSQLiteQuery query, boolean inTransaction, String... tables) {
        this.db = db;
        this.sourceQuery = RoomSQLiteQuery.copyFrom(query);
        this.inTransaction = inTransaction;
        this.countQuery = "SELECT COUNT(*) FROM ( " + sourceQuery.getSql() + " )";
        this.limitOffsetQuery = "SELECT * FROM ( " + sourceQuery.getSql() + " ) LIMIT ? OFFSET ?";
        this.observer = new InvalidationTracker.Observer(tables) {
            @Override
            public void onInvalidated(Set<String> changed) {
                invalidate();
            }
        };
        db.getInvalidationTracker().addWeakObserver(observer);
    }

    /** The rows of one page, read from the cursor. */
    protected abstract List<T> convertRows(Cursor cursor);

    /** The number of rows the query gives now. */
    public int countItems() {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(countQuery, sourceQuery.getArgCount());
        query.copyArgumentsFrom(sourceQuery);
        Cursor cursor = db.query(query);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public boolean isInvalid() {
        db.getInvalidationTracker().refreshVersionsSync();
        return super.isInvalid();
    }

    @Override
    public void loadInitial(LoadInitialParams params, LoadInitialCallback<T> callback) {
        // Here the count and the page are read without one shared transaction, unlike Room's
        // LimitOffsetDataSource, which reads both in a single transaction and then always passes
        // the result on. A page shorter than the count therefore invalidates this source rather
        // than being delivered.
        int totalCount = countItems();
        if (totalCount == 0) {
            callback.onResult(Collections.emptyList(), 0, 0);
            return;
        }
        int firstLoadPosition = computeInitialLoadPosition(params, totalCount);
        int firstLoadSize = computeInitialLoadSize(params, firstLoadPosition, totalCount);
        List<T> list = loadRange(firstLoadPosition, firstLoadSize);
        if (list.size() == firstLoadSize) {
            callback.onResult(list, firstLoadPosition, totalCount);
        } else {
            // The table changed between the count and the load: start again on fresh data.
            invalidate();
        }
    }

    @Override
    public void loadRange(LoadRangeParams params, LoadRangeCallback<T> callback) {
        callback.onResult(loadRange(params.startPosition, params.loadSize));
    }

    /** The rows from startPosition on, at most loadCount of them. */
    public List<T> loadRange(int startPosition, int loadCount) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(limitOffsetQuery, sourceQuery.getArgCount() + 2);
        query.copyArgumentsFrom(sourceQuery);
        query.bindLong(query.getArgCount() - 1, loadCount);
        query.bindLong(query.getArgCount(), startPosition);
        if (inTransaction) {
            db.beginTransaction();
        }
        Cursor cursor = db.query(query);
        try {
            List<T> rows = convertRows(cursor);
            if (inTransaction) {
                db.setTransactionSuccessful();
            }
            return rows;
        } finally {
            cursor.close();
            if (inTransaction) {
                db.endTransaction();
            }
            query.release();
        }
    }
}
