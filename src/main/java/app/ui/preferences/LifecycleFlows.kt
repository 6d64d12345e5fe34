package app.ui.preferences

import androidx.lifecycle.LifecycleOwner
import app.helpers.LiveDataFlows
import autodispose2.ObservableSubscribeProxy

/**
 * The values of source (a stored setting, a stream, or a Lazy of one), the current one first,
 * until owner is destroyed.
 */
fun lifecycleFlow(owner: LifecycleOwner, source: Any): ObservableSubscribeProxy<Any> =
    LiveDataFlows.observe(source, owner)
