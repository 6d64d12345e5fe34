/*
 * Gives the three AutoDispose proxies (Observable, Flowable, Single) one subscribeNext shorthand:
 * values reach a callback, and a failure is logged under the same tag rather than thrown.
 */
package y8

import autodispose2.FlowableSubscribeProxy
import autodispose2.ObservableSubscribeProxy
import autodispose2.SingleSubscribeProxy
import io.reactivex.rxjava3.disposables.Disposable
import prirelor.gmmp.util.Logger

/** Subscribes: each value goes to [onNext]; an error is logged. */
fun <T : Any> ObservableSubscribeProxy<T>.subscribeNext(onNext: (T) -> Unit): Disposable =
    subscribe({ onNext(it) }, { Logger.error("subscribeNext", "Stream failed", it) })

/**
 * Flowable form; errors are logged the same way.
 */
fun <T : Any> FlowableSubscribeProxy<T>.subscribeNext(onNext: (T) -> Unit): Disposable =
    subscribe({ onNext(it) }, { Logger.error("subscribeNext", "Stream failed", it) })

/**
 * Single form: onNext gets the one success value.
 */
fun <T : Any> SingleSubscribeProxy<T>.subscribeNext(onNext: (T) -> Unit): Disposable =
    subscribe({ onNext(it) }, { Logger.error("subscribeNext", "Stream failed", it) })
