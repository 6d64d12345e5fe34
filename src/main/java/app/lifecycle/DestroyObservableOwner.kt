package app.lifecycle

import app.rx.subjects.MulticastSubject
import io.reactivex.rxjava3.core.Observable

/**
 * Owns a signal that completes when its view is destroyed, so subscriptions can be scoped to the
 * view (AutoDispose takes the trigger as a CompletableSource).
 */
interface DestroyObservableOwner {
    val destroyTrigger: MulticastSubject

    val destroyObservable: Observable<Unit>
}
