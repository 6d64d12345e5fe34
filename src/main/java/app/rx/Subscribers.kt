package app.rx

import app.helpers.ObservableUtils
import app.scope.ScopeFlowPair
import autodispose2.AutoDispose
import autodispose2.ObservableSubscribeProxy
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer

/** Subscribes callback to the values; an error is logged. */
fun <T : Any> ObservableSubscribeProxy<T>.subscribeWith(callback: Function1<*, *>): Disposable =
    ObservableUtils.subscribeWith(this, callback)

/** callback as an Rx consumer of values. */
@Suppress("UNCHECKED_CAST")
fun identity(callback: Function1<*, *>): Consumer<Any> = ObservableUtils.toConsumer(callback) as Consumer<Any>

/** The consumer of errors that logs them. */
@Suppress("UNCHECKED_CAST")
fun zeroCounter(): Consumer<Throwable> = ObservableUtils.defaultConsumer() as Consumer<Throwable>

/** Subscribes onNext and onError to the stream of pair until its scope ends. */
fun emitPair(onNext: Consumer<Any>, onError: Consumer<Throwable>, pair: ScopeFlowPair): Disposable =
    pair.source.to(AutoDispose.autoDisposable<Any>(pair.scope)).subscribe(onNext, onError)
