package app.lifecycle.scope

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import autodispose2.ScopeProvider
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider

/**
 * Scopes that end with a lifecycle: at the event matching the one it was in when subscribed
 * (create ends at destroy, start at stop, resume at pause).
 */
object LifecycleScopes {
    @JvmStatic
    fun from(owner: LifecycleOwner): ScopeProvider = AndroidLifecycleScopeProvider.from(owner)

    @JvmStatic
    fun from(lifecycle: Lifecycle): ScopeProvider = AndroidLifecycleScopeProvider.from(lifecycle)

    @JvmStatic
    fun scopeOf(lifecycle: Lifecycle): ScopeProvider = AndroidLifecycleScopeProvider.from(lifecycle)

    /** Under the name the search screen uses. */
    @JvmStatic
    fun ofLifecycle(lifecycle: Lifecycle): ScopeProvider = AndroidLifecycleScopeProvider.from(lifecycle)

    /** A scope that ends at [event] of [owner]'s lifecycle. */
    @JvmStatic
    fun untilEvent(owner: LifecycleOwner, event: Lifecycle.Event): ScopeProvider = AndroidLifecycleScopeProvider.from(owner, event)
}
