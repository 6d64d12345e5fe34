package reactive

import autodispose2.AutoDispose
import autodispose2.AutoDisposeConverter
import autodispose2.ObservableSubscribeProxy
import autodispose2.ScopeProvider
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import prirelor.gmmp.util.Logger

/** The stream until [scope] ends. */
fun <T : Any> Observable<T>.scopedTo(scope: ScopeProvider): ObservableSubscribeProxy<T> =
    to(AutoDispose.autoDisposable(scope))

/** Subscribes; an error is logged and ends the stream. */
fun <T : Any> ObservableSubscribeProxy<T>.safeSubscribe(onNext: (T) -> Unit): Disposable =
    subscribe({ onNext(it) }, { Logger.error("safeSubscribe", "Stream failed", it) })

/** Subscribes; an error is logged and ends the stream. */
fun <T : Any> Observable<T>.safeSubscribe(onNext: (T) -> Unit): Disposable =
    subscribe({ onNext(it) }, { Logger.error("safeSubscribe", "Stream failed", it) })

/** The converter that binds a stream to [scope]. */
fun <T : Any> autoDisposable(scope: ScopeProvider): AutoDisposeConverter<T> = AutoDispose.autoDisposable(scope)
