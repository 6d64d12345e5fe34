package app.lifecycle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import io.reactivex.rxjava3.core.Observable

/** The lifecycle's events from now on (the observer is removed when the subscription ends). */
fun Lifecycle.lifecycleEvents(): Observable<Lifecycle.Event> = Observable.create { emitter ->
    val observer = LifecycleEventObserver { _, event -> emitter.onNext(event) }
    addObserver(observer)
    emitter.setCancellable { removeObserver(observer) }
}
