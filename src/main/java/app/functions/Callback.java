package app.functions;

import kotlin.jvm.functions.Function1;

/**
 * A function of one argument, as the program passes them around: mappers, listeners and the
 * many small "kind"-switched handlers. It is a Kotlin Function1, so it can go where a Kotlin
 * lambda of one argument is expected.
 */
public interface Callback extends Function1<Object, Object> {
}
