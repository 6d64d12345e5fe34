package presenters

import androidx.lifecycle.LifecycleOwner
import app.viewmodel.BaseAdViewModel

/**
 * A component of a screen presenter (registered under BaseAdViewModel) that binds itself to the
 * view when the screen starts and lets go of it when the screen stops.
 */
abstract class BasePresenter2 : BaseAdViewModel() {
    override fun onStart() {
        bind()
    }

    override fun onStopOwner(owner: LifecycleOwner) {
        unbind(owner)
    }

    /** Called when the screen stops. */
    open fun unbind(owner: LifecycleOwner) {}
}
