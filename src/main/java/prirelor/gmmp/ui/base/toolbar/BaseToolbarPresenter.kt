/*
 * Presents a container screen with a toolbar, whose settings are read from the launch extras. On
 * view attach it adds toolbar, progress bar, fragment container and transition behaviors, all
 * driven by the same settings object. Fast scroll events scroll the view to the top, and pausing
 * tells the view after the behaviors have paused.
 */
package prirelor.gmmp.ui.base.toolbar

import android.content.Context
import android.os.Bundle
import app.ui.base.PresenterViewModel as PresenterFactoryBase
import events.FastScrollEvent
import prirelor.gmmp.R
import prirelor.gmmp.ui.base.BaseContainerPresenter
import prirelor.gmmp.ui.shared.behavior.container.FragmentContainerBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.LifecycleBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.progressbar.ProgressBarBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.toolbar.ToolbarBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.transition.TransitionBehavior
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import toolbar.ToolbarSettings
import toolbar.ToolbarView

open class BaseToolbarPresenter(
    context: Context,
    extras: Bundle
) : BaseContainerPresenter<ToolbarView>(context) {

    /**
     * Only overrides scrollable when the key is present; otherwise ToolbarSettings keeps its own
     * default.
     */
    val settings = ToolbarSettings().apply {
        if (extras.containsKey("scrollable")) {
            scrollable = extras.getBoolean("scrollable")
        }
    }

    final override val layoutId = R.layout.frag_base_toolbar

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Suppress("unused")
    fun onEvent(fastScrollEvent: FastScrollEvent) {
        if (fastScrollEvent.value) {
            // Unlike the mini player, this does not check whether the view is detached.
            view?.scrollToTop()
        }
    }

    final override fun pauseBehaviors() {
        // Behaviors pause before the view is told, and the method is final so subclasses cannot
        // reorder this.
        super.pauseBehaviors()

        view?.onPaused()
    }

    final override fun onViewAttached() {
        super.onViewAttached()

        view?.let { view ->
            addBehavior(
                LifecycleBehavior::class,
                ToolbarBehavior(this, view, showSpinner = !settings.scrollable)
            )
            addBehavior(
                LifecycleBehavior::class,
                ProgressBarBehavior(view)
            )
            addBehavior(
                FragmentContainerBehavior::class,
                FragmentContainerBehavior(this, view, settings)
            )
            addBehavior(
                LifecycleBehavior::class,
                TransitionBehavior(settings)
            )
        }
    }

    class Factory : PresenterFactoryBase<BaseToolbarPresenter>()
}
