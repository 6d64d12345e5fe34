package app.ui.visibility

import androidx.lifecycle.LifecycleOwner
import app.ui.base.ScreenHost
import app.viewmodel.BaseAdViewModel

/**
 * Runs [onVisible] each time [view]'s screen is shown (started), and [onHidden], if given, each
 * time it stops.
 */
class ViewVisibleHandler(
    val view: ScreenHost,
    private val onVisible: () -> Unit,
    private val onHidden: (() -> Unit)?
) : BaseAdViewModel() {

    override fun onShow() {
        onVisible()
    }

    override fun onStopOwner(owner: LifecycleOwner) {
        onHidden?.invoke()
    }
}
