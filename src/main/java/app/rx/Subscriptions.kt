package app.rx

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer

/** Subscribes handlers to a stream, the value handler first. */
object Subscriptions {
    @JvmStatic
    fun <T : Any> subscribe(onNext: Consumer<in T>, onError: Consumer<in Throwable>, source: Observable<T>): Disposable =
        source.subscribe(onNext, onError)
}
