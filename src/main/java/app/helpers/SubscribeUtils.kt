package app.helpers

import app.scope.ScopedSubscriber
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer

/** Subscribing helpers. */
object SubscribeUtils {
    /** Subscribes [subscriber] with [onNext] for its items and [onError] for an error. */
    @JvmStatic
    fun subscribe(onNext: Consumer<*>, onError: Consumer<*>, subscriber: ScopedSubscriber): Disposable =
        subscriber.subscribe(onNext, onError)
}
