package app.functions;

import kotlin.jvm.functions.Function0;

/**
 * A function without arguments that gives a result (often Unit): lazy initializers, suppliers of
 * settings and deferred actions. It is a Kotlin Function0, so it can go where a Kotlin lambda
 * without arguments is expected.
 */
public interface ActionCallback<R> extends Function0<R> {
}
