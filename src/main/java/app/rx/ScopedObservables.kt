package app.rx

import autodispose2.AutoDispose
import autodispose2.ObservableSubscribeProxy
import autodispose2.ScopeProvider
import com.frybits.rx.preferences.rx3.Rx3Preference
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable

/** The values of this stream until the scope ends (AutoDispose). */
fun <T : Any> Observable<T>.autoDisposeIn(scope: ScopeProvider): ObservableSubscribeProxy<T> =
    to(AutoDispose.autoDisposable(scope))

/** The current value of this setting and each change, until the scope ends. */
fun <T : Any> Rx3Preference<T>.autoDisposeIn(scope: ScopeProvider): ObservableSubscribeProxy<T> =
    asObservable().autoDisposeIn(scope)

/** Subscribes onNext to the values. */
fun <T : Any> ObservableSubscribeProxy<T>.subscribeObservable(onNext: (T) -> Unit): Disposable =
    subscribe { onNext(it) }
