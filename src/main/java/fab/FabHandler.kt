package fab

import androidx.lifecycle.LifecycleOwner
import app.dispatch2.FabHost
import app.viewmodel.BaseAdViewModel

/**
 * Shows the screen's floating action button while the screen is started and hides it when the
 * screen stops. A host without a button is left alone.
 */
class FabHandler(private val host: FabHost) : BaseAdViewModel() {

    override fun onShow() {
        host.setFabVisible(true)
    }

    override fun onStopOwner(owner: LifecycleOwner) {
        host.setFabVisible(false)
    }
}
