package rxutil

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable

/** Subscribes [onNext] to [source]; errors are printed. */
fun <T : Any> subscribeObserver(source: Observable<T>, onNext: (T) -> Unit): Disposable =
    source.subscribe({ onNext(it) }, { it.printStackTrace() })
