package app.scope

import app.rx.operators.OperatorChain
import autodispose2.AutoDispose
import autodispose2.ScopeProvider
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer

/** Subscribes to a chain until [scope] ends. */
class ScopedSubscriber(private val chain: OperatorChain, private val scope: ScopeProvider) {
    fun subscribe(onNext: Consumer<Any?>, onError: Consumer<Throwable>): Disposable =
        chain.observable().to(AutoDispose.autoDisposable(scope)).subscribe({ onNext.accept(it) }, { onError.accept(it) })
}
