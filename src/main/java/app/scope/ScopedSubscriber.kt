/*
 * Subscribes to the chain's observable through AutoDispose, so the subscription ends with the
 * scope, and forwards each item and error to untyped consumers cast to the types the stream emits.
 */
package app.scope

import app.rx.operators.OperatorChain
import autodispose2.AutoDispose
import autodispose2.ScopeProvider
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer

/** Subscribes to a chain until [scope] ends. */
class ScopedSubscriber(private val chain: OperatorChain, private val scope: ScopeProvider) {
    @Suppress("UNCHECKED_CAST")
    fun subscribe(onNext: Consumer<*>, onError: Consumer<*>): Disposable {
        // The cast is unchecked: a consumer of another type fails only when an item reaches it.
        val next = onNext as Consumer<Any>
        val error = onError as Consumer<Throwable>
        return chain.observable().to(AutoDispose.autoDisposable(scope)).subscribe({ next.accept(it) }, { error.accept(it) })
    }
}
