package app.database;

import app.coroutine.JobHandle;
import app.flow.QueryFlow;
import app.flowops.FilteredFlow;
import kotlin.jvm.functions.Function1;
import app.media2.AppHelpers;
import app.publisher.FlowPublisher;
import app.reactive.ReactiveStream;
import app.single.DeferredSingle;
import androidx.sqlite.SQLiteConnection;
import app.stream.PublisherWrapper;
import app.support.ErrorLogger;
import app.util2.ReceiverRegistration;
import androidx.sqlite.SQLiteConnection;
import androidx.room.RoomDatabase;

public final class FlowBuilders {

    /**
     * Builds a stream that re-runs function0 against the database for the given tables; results
     * are published on the query scope's context.
     */
    public static <T> ReactiveStream<T> buildFlow(RoomDatabase app, boolean inTransaction, String[] tableNames,
                                               Function1 function0) {
        QueryFlow flow = AppHelpers.createQueryFlow(
            app,
            inTransaction,
            tableNames,
            function0
        );

        // Order matters: the raw query flow is filtered, then dispatched, then wrapped, so
        // subscribers only see what the filter passes.
        var adapter = new FilteredFlow(flow);
        var dispatcher = new FlowPublisher(app.getCoroutineScope().getCoroutineContext(), adapter);
        var observable = new PublisherWrapper<>(dispatcher);
        return observable.asStream();
    }

    /**
     * The coroutine's job is removed from the context so the returned single's lifecycle is
     * governed by its Disposable handle.
     */
    public static DeferredSingle createScope(RoomDatabase app, Function1 function1) {
        var dispatcher = app.getCoroutineScope().getCoroutineContext();
        var key = JobHandle.Key.INSTANCE;
        var context = dispatcher.minusKey(key);

        var scope = new DatabaseQueryContinuation(app, function1, null);
        if (context.get(key) == null) {
            var coroutineContext = new ReceiverRegistration(context, scope);
            return new DeferredSingle<>(coroutineContext);
        } else {
            ErrorLogger.reportIllegalArgumentWith(
                "Single context cannot contain job in it." +
                    "Its lifecycle should be managed via Disposable handle. Had ",
                context
            );

            // Reached only if the error reporter returns; callers then receive null.
            return null;
        }
    }
}
