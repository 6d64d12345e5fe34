package app.lifecycle

import androidx.lifecycle.Lifecycle
import autodispose2.ScopeProvider
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider

/** A scope that ends when lifecycle reaches the event matching the current one (start -> stop ...). */
fun lifecycleProvider(lifecycle: Lifecycle): ScopeProvider = AndroidLifecycleScopeProvider.from(lifecycle)
