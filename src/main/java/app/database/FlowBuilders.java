/*
 * Bridges Room queries to this app's reactive types. buildFlow creates a Room flow that reruns the
 * query when the named tables change, drops null results and publishes them on the database's
 * query context as a ReactiveStream. createScope wraps function1 in a DatabaseQueryContinuation
 * and returns it as a DeferredSingle. The context it uses has the Job removed, and it returns null
 * after reporting an error if a Job is still present.
 */
package app.database;

import kotlinx.coroutines.Job;
import androidx.room.RoomDatabase;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowKt;
import kotlin.jvm.functions.Function1;
import androidx.room.coroutines.FlowUtil;
import app.publisher.FlowPublisher;
import app.reactive.ReactiveStream;
import app.single.DeferredSingle;
import androidx.sqlite.SQLiteConnection;
import app.stream.PublisherWrapper;
import app.support.ErrorLogger;
import app.util2.ReceiverRegistration;

public final class FlowBuilders {

    public static <T> ReactiveStream<T> buildFlow(RoomDatabase app, boolean inTransaction, String[] tableNames,
                                               Function1<? super SQLiteConnection, ? extends T> function0) {
        Flow<T> flow = FlowUtil.createFlow(
            app,
            inTransaction,
            tableNames,
            function0
        );

        // filterNotNull skips emissions whose query result is null, so subscribers never receive
        // null.
        var adapter = FlowKt.filterNotNull(flow);
        var dispatcher = new FlowPublisher(app.getQueryContext(), adapter);
        var observable = new PublisherWrapper<>(dispatcher);
        return observable.asStream();
    }

    public static DeferredSingle createScope(RoomDatabase app, Function1 function1) {
        var dispatcher = app.getQueryContext();
        var key = Job.Key;
        // Removing the Job element leaves a context with no parent job, which the check below
        // requires; the single's lifetime then comes from its own handle.
        var context = dispatcher.minusKey(key);

        var scope = new DatabaseQueryContinuation(app, function1, null);
        if (context.get(key) == null) {
            var coroutineContext = new ReceiverRegistration(context, scope);
            return new DeferredSingle<>(coroutineContext);
        } else {
            // The error is reported first, and the caller then receives null instead of a single.
            ErrorLogger.reportIllegalArgumentWith(
                "Single context cannot contain job in it." +
                    "Its lifecycle should be managed via Disposable handle. Had ",
                context
            );

            return null;
        }
    }
}
