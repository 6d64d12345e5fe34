package app.events

import app.lifecycle.DestroyObservableOwner
import autodispose2.ScopeProvider
import io.reactivex.rxjava3.core.CompletableSource

/**
 * A screen whose view-bound subscriptions (clicks...) end when its view is destroyed: its scope is
 * its destroy trigger.
 */
interface EventSource : ScopeProvider, DestroyObservableOwner {
    override fun requestScope(): CompletableSource = destroyTrigger
}
