package app.ui.observe

import androidx.lifecycle.LifecycleOwner
import app.helpers.LiveDataFlows
import autodispose2.ObservableSubscribeProxy

/** Stored settings watched for the life of a screen. */
object PreferenceObservers {
    /** The setting's values (the current one first) until [owner] is destroyed. */
    @JvmStatic
    fun observe(owner: LifecycleOwner, preference: Any): ObservableSubscribeProxy<Any> =
        LiveDataFlows.observe(preference, owner)
}
