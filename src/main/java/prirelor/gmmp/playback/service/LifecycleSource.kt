package prirelor.gmmp.playback.service

import autodispose2.ScopeProvider
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.CompletableSource

/**
 * An owner whose subscriptions end when it is destroyed: its destroy signal completes then, and it
 * is the AutoDispose scope of everything it subscribes to.
 */
interface LifecycleSource : ScopeProvider {
    fun getDestroySignal(): Completable

    fun getDestroySubject(): Completable

    fun dispatch(event: Any)

    override fun requestScope(): CompletableSource = getDestroySignal()
}
