/*
 * Adapts simple-stack state changes to the presenter callbacks, telling a real navigation apart
 * from a repeat of the same top key.
 */
package app.backstack2

import app.nav.screens.NavigationEntry
import com.zhuinden.simplestack.StateChange
import com.zhuinden.simplestack.StateChanger

class FragmentStateChanger(private val listener: Callbacks) : StateChanger {
    interface Callbacks {
        fun performTransition(request: StateChange)
        fun updateArguments(newPage: NavigationEntry)
    }

    override fun handleStateChange(request: StateChange, completion: StateChanger.Callback) {
        val newPage = request.topNewKey<NavigationEntry>()
        // Same top key and not singleInstance means no new fragment: completion is signalled
        // first, then only changed arguments are passed on.
        if (!newPage.singleInstance && request.isTopNewKeyEqualToPrevious) {
            completion.stateChangeComplete()
            if (newPage.arguments != request.topPreviousKey<NavigationEntry>()?.arguments)
                listener.updateArguments(newPage)
            return
        }

        // Completion is signalled once performTransition returns, even if it has deferred the
        // fragment work to a handler.
        listener.performTransition(request)
        completion.stateChangeComplete()
    }
}
