package app.async.functions

import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.plugins.RxJavaPlugins

/** Error handlers for task results. */
object ErrorHandlers {
    /**
     * For tasks whose caller handles no error: the error goes to RxJavaPlugins.onError, as an Rx
     * subscription without an error handler does.
     */
    @JvmField
    val MISSING: Consumer<Throwable> = Consumer { error -> RxJavaPlugins.onError(error) }
}
