package util

import app.helpers.safeConsumer
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import prirelor.gmmp.util.Logger

/** Subscribes with onNext; errors (thrown by onNext or signalled) are logged, not thrown. */
fun <T : Any> Observable<T>.subscribeLogged(onNext: (T) -> Unit): Disposable =
    subscribe(safeConsumer(onNext)) { error -> Logger.write(android.util.Log.ERROR, "subscribeLogged", error.message, error) }

/** Flowable form of subscribeLogged. */
fun <T : Any> Flowable<T>.subscribeFlowableLogged(onNext: (T) -> Unit): Disposable =
    subscribe(safeConsumer(onNext)) { error -> Logger.write(android.util.Log.ERROR, "subscribeLogged", error.message, error) }
