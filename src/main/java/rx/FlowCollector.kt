/*
 * Subscribes an AutoDispose proxy with one handler for values and one for errors. The two collect
 * overloads do the work, and every other method passes its arguments straight to collect. The
 * returned Disposable ends the subscription early; otherwise the scope bound in FlowBuilder ends
 * it.
 */
package rx

import autodispose2.FlowableSubscribeProxy
import autodispose2.ObservableSubscribeProxy
import io.reactivex.rxjava3.disposables.Disposable
import prirelor.gmmp.util.Logger

/**
 * Subscribes a bound stream (FlowBuilder): each value goes to [onNext]; an error is logged and
 * ends the stream. collect and subscribe are the same.
 */
object FlowCollector {
    /**
     * Because an error handler is given, a failure is logged under the FlowCollector tag instead
     * of reaching RxJava's global error handler.
     */
    @JvmStatic
    fun <T : Any> collect(source: ObservableSubscribeProxy<T>, onNext: (T) -> Unit): Disposable =
        source.subscribe({ onNext(it) }, { Logger.error("FlowCollector", "Stream failed", it) })

    @JvmStatic
    fun <T : Any> collect(source: FlowableSubscribeProxy<T>, onNext: (T) -> Unit): Disposable =
        source.subscribe({ onNext(it) }, { Logger.error("FlowCollector", "Stream failed", it) })

    @JvmStatic
    fun <T : Any> subscribe(source: ObservableSubscribeProxy<T>, onNext: (T) -> Unit): Disposable = collect(source, onNext)

    @JvmStatic
    fun <T : Any> subscribe(source: FlowableSubscribeProxy<T>, onNext: (T) -> Unit): Disposable = collect(source, onNext)

    @JvmStatic
    fun <T : Any> subscribeNext(source: ObservableSubscribeProxy<T>, onNext: (T) -> Unit): Disposable = collect(source, onNext)

    @JvmStatic
    fun <T : Any> subscribeScoped(source: ObservableSubscribeProxy<T>, onNext: (T) -> Unit): Disposable = collect(source, onNext)
}
