package toolbar

import appbar.ToolbarHost
import progress.ProgressBarView
import statusbar.StatusBarHost
import transition.TransitionState
import zc.ContainerFragment
import zc.ContainerState

/** How a toolbar screen shows its child: scrollable content, or fixed with a spinner. */
class ToolbarSettings : ContainerState(), TransitionState {
    var scrollable: Boolean = true
}

/** A screen with a toolbar, a progress bar and one child fragment. */
abstract class ToolbarView : ContainerFragment(), ToolbarHost, ProgressBarView, StatusBarHost {
    abstract fun scrollToTop()

    /** The presenter paused its behaviors. */
    open fun onPaused() {}
}
