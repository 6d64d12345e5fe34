package app.rx.operators

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Action

/** The answers stream of [source], running [onSubscribed] once it is subscribed to. */
class OperatorChain(private val source: SettingsFragment, private val onSubscribed: Action) {
    fun observable(): Observable<Any> = source.observable().doAfterNext { }.doOnSubscribe { onSubscribed.run() }
}
