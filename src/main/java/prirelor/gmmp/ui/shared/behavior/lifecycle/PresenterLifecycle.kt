package prirelor.gmmp.ui.shared.behavior.lifecycle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * The lifecycle of a presenter (prirelor.gmmp.ui.base.BasePresenter): it observes its owner's
 * lifecycle and gets one call per event through the Dispatcher.
 */
interface PresenterLifecycle : LifecycleObserver {
    var lifecycleState: Lifecycle.Event
    var lifecycleOwner: LifecycleOwner?

    fun onCreate(lifecycleOwner: LifecycleOwner) {}
    fun onStart(lifecycleOwner: LifecycleOwner) {}
    fun onResume(lifecycleOwner: LifecycleOwner) {}
    fun onPause(lifecycleOwner: LifecycleOwner) {}
    fun onStop(lifecycleOwner: LifecycleOwner) {}
    fun onDestroy(lifecycleOwner: LifecycleOwner) {}

    object Dispatcher {
        /** Records the owner and the event, then calls the presenter's hook for the event. */
        @JvmStatic
        fun dispatch(presenter: PresenterLifecycle, source: LifecycleOwner, event: Lifecycle.Event) {
            presenter.lifecycleOwner = source
            presenter.lifecycleState = event
            when (event) {
                Lifecycle.Event.ON_CREATE -> presenter.onCreate(source)
                Lifecycle.Event.ON_START -> presenter.onStart(source)
                Lifecycle.Event.ON_RESUME -> presenter.onResume(source)
                Lifecycle.Event.ON_PAUSE -> presenter.onPause(source)
                Lifecycle.Event.ON_STOP -> presenter.onStop(source)
                Lifecycle.Event.ON_DESTROY -> {
                    presenter.onDestroy(source)
                    presenter.lifecycleOwner = null
                }
                else -> {}
            }
        }
    }
}
