package app.database;

import kotlin.jvm.functions.Function1;
import androidx.room.rxjava3.RxRoom;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Single;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteConnection;
import androidx.room.RoomDatabase;

public final class FlowBuilders {

    /**
     * Builds a stream that re-runs function0 against the database whenever one of the tables
     * changes.
     */
    public static <T> Flowable<T> buildFlow(RoomDatabase app, boolean inTransaction, String[] tableNames,
                                               Function1 function0) {
        return RxRoom.createFlowable(app, inTransaction, tableNames, function0);
    }

    /**
     * A Single that runs function1 once against the database (a read).
     */
    public static <T> Single<T> createScope(RoomDatabase app, Function1 function1) {
        return RxRoom.createSingle(app, true, false, function1);
    }
}
