package app.rx

import app.helpers.ObservableUtils
import io.reactivex.rxjava3.functions.Consumer

/** Consumers for subscriptions: a value handler from a lambda and the app's logging error handler. */
object Consumers {
    @JvmStatic
    fun onNext(block: (Any) -> Unit): Consumer<Any> = Consumer { block(it) }

    /** Logs the error and swallows it (ObservableUtils.defaultErrorConsumer). */
    @Suppress("UNCHECKED_CAST")
    @JvmStatic
    fun onError(): Consumer<Throwable> = ObservableUtils.defaultErrorConsumer() as Consumer<Throwable>
}
