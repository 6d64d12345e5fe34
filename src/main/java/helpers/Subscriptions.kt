package helpers

import autodispose2.AutoDispose
import autodispose2.ScopeProvider
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable

/** Subscribes until [scope] ends; errors are printed. */
fun <T : Any> Observable<T>.subscribeWith(scope: ScopeProvider, onNext: (T) -> Unit): Disposable =
    to(AutoDispose.autoDisposable(scope)).subscribe({ onNext(it) }, { it.printStackTrace() })

/** Subscribes; errors are printed. */
fun <T : Any> Single<T>.subscribeWith(onSuccess: (T) -> Unit): Disposable =
    subscribe({ onSuccess(it) }, { it.printStackTrace() })
