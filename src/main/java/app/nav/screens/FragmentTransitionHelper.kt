/*
 * Applies a navigation state change as one fragment transaction. Fragments of the previous stack
 * are removed or detached. Then the new stack's top is attached, refreshed or added, while every
 * other new entry's fragment is detached. Fragments are found by each entry's key as their tag,
 * and stack membership uses NavigationEntry's key-based equality.
 */
package app.nav.screens

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.commit
import com.zhuinden.simplestack.StateChange as NavigationRequest
import preferences.BooleanPreference
import app.ui.base.BaseFragment
import prirelor.gmmp.R

class FragmentTransitionHelper(val fragmentManager: FragmentManager) {

    private val enableTransitions by BooleanPreference("uiSettings_transitionAnimations", true)

    fun navigate(request: NavigationRequest) {

        fragmentManager.commit {
            setReorderingAllowed(true)
            val fromStack = request.getPreviousKeys<NavigationEntry>()
            val toStack = request.getNewKeys<NavigationEntry>()
            val from = fromStack
            val to = toStack
            val previousTop = fromStack.lastOrNull()

            from.forEach {
                fragmentManager.findFragmentByTag(it.key)?.let { fragment ->
                    if (it == previousTop && it !is NowPlayingPage) {
                        if (enableTransitions) {
                            (fragment as? BaseFragment<*>)?.presenter?.buildSnapshot()?.sharedElements?.forEach { sharedElement ->
                                addSharedElement(sharedElement.view, sharedElement.name)
                            }
                        }
                    }

                    // Entries absent from the new stack are dropped unless reusable; kept ones are
                    // only detached, not removed.
                    if (it !in to && !it.isReusable()) {
                        remove(fragment)
                    } else {
                        if (!fragment.isDetached)
                            detach(fragment)
                    }
                }
            }
            to.forEach {
                var fragment = fragmentManager.findFragmentByTag(it.key)
                if (it == request.topNewKey<NavigationEntry>()) {
                    // A reload flag in the entry's arguments, or a change with direction 1 for a
                    // single-instance entry, replaces the existing fragment with a new one.
                    if (fragment != null && (it.getArguments().getBoolean("reloadNavigationKey", false) || (request.direction == 1 && it.singleInstance))) {
                        remove(fragment)
                        fragment = null
                    }
                    if (fragment != null) {
                        val baseFragment = fragment as BaseFragment<*>
                        // Bundle does not override equals, so any distinct bundle object triggers
                        // updateArguments.
                        if (it.getArguments() != baseFragment.arguments) {
                            baseFragment.updateArguments(it.getArguments())
                        }
                        if (baseFragment.isDetached) {
                            attach(fragment)
                        }
                    } else {
                        // Missing, or just removed for a reload: add a fresh instance.
                        add(R.id.fragment_container, it.toFragment(), it.key)
                    }
                } else {
                    if (fragment != null && !fragment.isDetached)
                        detach(fragment)
                }
            }
        }
    }
}
