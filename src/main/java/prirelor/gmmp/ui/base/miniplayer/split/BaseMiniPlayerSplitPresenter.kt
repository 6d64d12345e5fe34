/*
 * Variant of the mini player presenter for a split layout that keeps the base view model, layout
 * and stream wiring but installs a smaller behavior set: toolbar, fragment container and split
 * status bar. Because no GestureBehavior is added, the base pause passes no gesture behavior to
 * Bus, and afterwards this class detaches the view's child views.
 */
package prirelor.gmmp.ui.base.miniplayer.split

import android.content.Context
import prirelor.gmmp.ui.base.miniplayer.BaseMiniPlayerPresenter
import prirelor.gmmp.ui.shared.behavior.container.FragmentContainerBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.LifecycleBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.statusbar.StatusBarSplitBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.toolbar.ToolbarBehavior

class BaseMiniPlayerSplitPresenter(context: Context) : BaseMiniPlayerPresenter(context) {

    /**
     * Does not call super, so playing info, media buttons, gestures and transitions are left out.
     */
    override fun onViewReady() {
        view?.let { view ->
            addBehavior(
                LifecycleBehavior::class,
                ToolbarBehavior(this, view)
            )
            addBehavior(
                FragmentContainerBehavior::class,
                FragmentContainerBehavior(this, view, viewModel)
            )
            addBehavior(
                LifecycleBehavior::class,
                StatusBarSplitBehavior(view)
            )
        }
    }

    override fun pauseBehaviors() {
        // Base pause runs first, so Bus is unregistered and behaviors paused before the views are
        // detached.
        super.pauseBehaviors()

        view?.detachViews()
    }
}
