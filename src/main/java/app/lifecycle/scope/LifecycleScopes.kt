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
}
