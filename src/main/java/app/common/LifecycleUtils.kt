package app.common

import androidx.lifecycle.Lifecycle
import autodispose2.ScopeProvider
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider

/** Lifecycle helpers. */
object LifecycleUtils {
    /** A scope that ends with the lifecycle's matching event. */
    @JvmStatic
    fun scopeProvider(lifecycle: Lifecycle): ScopeProvider = AndroidLifecycleScopeProvider.from(lifecycle)
}
