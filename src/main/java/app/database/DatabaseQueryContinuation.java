package app.database;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

/**
 * A suspend block in its compiled form, run with a coroutine as receiver: invoke(receiver,
 * continuation) returns the result, or COROUTINE_SUSPENDED and later resumes the continuation.
 */
public abstract class DatabaseQueryContinuation implements Function2<Object, Continuation<Object>, Object> {
}
