/*
 * Attaches quick navigation to the context on each lifecycle resume and clears it with null on
 * reset, calling the presenter through its QuickNavTarget type.
 */
package prirelor.gmmp.ui.shared.behavior.menu

import android.content.Context
import prirelor.gmmp.ui.shared.behavior.lifecycle.LifecycleBehavior
import navigation.QuickNavPresenter
import quicknav.QuickNavTarget

open class QuickNavBehavior(
    private val context: Context,
    navigator: QuickNavPresenter
) : LifecycleBehavior() {

    private val navigator: QuickNavTarget = navigator

    final override fun onLifecycleResume() {
        navigator.attachQuickNav(context)
    }

    final override fun onReset() {
        navigator.setQuickNav(null)
    }
}
