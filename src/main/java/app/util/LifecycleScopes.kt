package app.util

import androidx.lifecycle.Lifecycle
import autodispose2.ScopeProvider
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider

/** The lifecycle as the scope of a subscription: it ends with the matching down event. */
fun Lifecycle.asFlowable(): ScopeProvider = AndroidLifecycleScopeProvider.from(this)
