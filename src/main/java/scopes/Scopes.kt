package scopes

import androidx.lifecycle.LifecycleOwner
import autodispose2.ScopeProvider
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider

/** A scope that ends with the owner's matching lifecycle event. */
fun scopeOf(owner: LifecycleOwner): ScopeProvider = AndroidLifecycleScopeProvider.from(owner)
