/*
 * Keeps one simple-stack Backstack per string id plus the selected id, and saves and restores them
 * all as one StateBundle. Stacks must be registered before fromBundle, and attachHost gives the
 * shared state changer to the selected stack only.
 */
package app.backstack2

import app.helpers.LogTagged
import app.nav.screens.NavigationEntry
import app.nav.screens.SuffixedPage
import com.zhuinden.simplestack.Backstack
import com.zhuinden.simplestack.Bundleable
import com.zhuinden.simplestack.History
import com.zhuinden.simplestack.StateChanger
import com.zhuinden.statebundle.StateBundle

class MultiBackstack : Bundleable, LogTagged {
    var stateChanger: FragmentStateChanger? = null
    var selectedStack: String? = null
    /**
     * LinkedHashMap keeps registration order, so iteration and saving follow the order ids were
     * registered.
     */
    val stacks = LinkedHashMap<String, Backstack>()

    fun attachHost(stateChanger: StateChanger?) {
        // The cast needs a non-null FragmentStateChanger; anything else throws.
        this.stateChanger = stateChanger as FragmentStateChanger

        // only the selected stack drives the UI, the others stay detached
        for ((key, backstack) in stacks) {
            if (key == selectedStack) backstack.setStateChanger(this.stateChanger)
            else backstack.detachStateChanger()
        }
    }

    override fun toBundle(): StateBundle {
        val bundle = StateBundle()
        // Keys are prefixed per id, so the stack with id "queue" is stored under
        // "multiBackstack_id_queue".
        bundle.putString("multiBackstack_selectedStack", selectedStack)
        for ((key, value) in stacks) {
            bundle.putBundle("multiBackstack_id_$key", value.toBundle())
        }

        return bundle
    }

    override fun fromBundle(inState: StateBundle?) {
        if (inState == null) return
        selectedStack = inState.getString("multiBackstack_selectedStack")
        // Ids saved in the bundle but not registered are ignored, and registered ids with no saved
        // entry get a null bundle.
        for ((key, value) in stacks) {
            value.fromBundle(inState.getBundle("multiBackstack_id_$key"))
        }
    }

    @Throws(IllegalArgumentException::class)
    fun register(stack: String, navigationEntry: NavigationEntry) {
        require(!stacks.containsKey(stack)) { "The identifier [$stack] is already registered to the MultiBackstack" }
        // The first id registered is selected by default until fromBundle restores a different
        // one.
        if (selectedStack == null) selectedStack = stack
        stacks[stack] = Backstack().apply {
            // Each stack starts with one page, the entry wrapped in SuffixedPage together with the
            // stack id.
            setup(History.of(SuffixedPage(navigationEntry, stack)))
        }
    }
}
