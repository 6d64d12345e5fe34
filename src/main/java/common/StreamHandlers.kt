package common

import app.helpers.ObservableUtils
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer

/** The callbacks of a stream subscription (StreamSubscriber.subscribe). */
object StreamHandlers {
    /** Runs [action] for each value. */
    fun <T : Any> onNext(action: (T) -> Unit): Consumer<T> = Consumer { action(it) }

    /** Logs an error of the stream instead of crashing. */
    @Suppress("UNCHECKED_CAST")
    fun onError(): Consumer<Throwable> = ObservableUtils.defaultConsumer() as Consumer<Throwable>
}

/** Subscribes a stream with its callbacks. */
object StreamSubscriber {
    fun <T : Any> subscribe(onNext: Consumer<in T>, onError: Consumer<in Throwable>, source: Observable<T>): Disposable =
        source.subscribe(onNext, onError)
}
