package app.database;

import androidx.room.RoomDatabase;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * A suspend block in its compiled form, run with a coroutine as receiver: invoke(receiver,
 * continuation) runs block once against database (a read, outside a transaction) and returns the
 * result, or COROUTINE_SUSPENDED and later resumes the continuation. A null result fails with
 * EmptyResultSetException.
 */
public final class DatabaseQueryContinuation implements Function2<Object, Continuation<Object>, Object> {
    public final RoomDatabase database;
    public final Function1 block;

    /**
     * completion is the continuation of a block made for one call; FlowBuilders passes null, as
     * the coroutine that starts the block hands its own continuation to invoke.
     */
    public DatabaseQueryContinuation(RoomDatabase database, Function1 block, Continuation<Object> completion) {
        this.database = database;
        this.block = block;
    }

    @Override
    public Object invoke(Object receiver, Continuation<Object> continuation) {
        return DatabaseQueryContinuationKt.query(database, block, continuation);
    }
}
