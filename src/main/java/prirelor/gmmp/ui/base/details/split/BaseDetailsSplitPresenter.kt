/*
 * Details presenter variant that registers only a FragmentContainerBehavior in place of the base
 * behavior set and also removes the view's inner adapters after the base pause.
 */
package prirelor.gmmp.ui.base.details.split

import android.content.Context

import prirelor.gmmp.ui.base.details.BaseDetailsPresenter
import prirelor.gmmp.ui.shared.behavior.container.FragmentContainerBehavior

class BaseDetailsSplitPresenter(context: Context)
    : BaseDetailsPresenter(context) {

    override fun onViewReady() {
        view?.apply {
            addBehavior(FragmentContainerBehavior::class,
                    FragmentContainerBehavior(this@BaseDetailsSplitPresenter, this, containerState))
        }
    }

    override fun pauseBehaviors() {
        super.pauseBehaviors()

        // Runs after the base unbinding and is skipped when no view is attached.
        view?.apply {
            removeInnerAdapters()
        }
    }
}
