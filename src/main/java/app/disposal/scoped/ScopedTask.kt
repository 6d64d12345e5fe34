package app.disposal.scoped

import app.async.Task
import app.async.observers.ResultObserver
import autodispose2.AutoDispose
import autodispose2.ScopeProvider
import io.reactivex.rxjava3.disposables.Disposable

/** A task run within [scope]: its subscription is disposed when the scope ends. */
class ScopedTask<T : Any>(private val task: Task<T>, private val scope: ScopeProvider) {

    /** Runs the task and hands its result or error to [observer]. */
    fun subscribe(observer: ResultObserver<in T>): Disposable =
        task.single.to(AutoDispose.autoDisposable(scope))
            .subscribe({ observer.onSuccess(it) }, { observer.onError(it) })
}
