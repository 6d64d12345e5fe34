package app.presenter

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * A presenter as an observer of its screen's lifecycle. Besides the DefaultLifecycleObserver
 * callbacks, every event is recorded (owner and state) and turned into the three observer hooks:
 * bindObservers on create, subscribeObservers on start and unbindObservers on stop.
 */
interface PresenterLifecycle : DefaultLifecycleObserver, LifecycleEventObserver {
    fun setLifecycleOwner(lifecycleOwner: LifecycleOwner?)

    fun setLifecycleState(state: Lifecycle.Event)

    /** Once, when the screen is created. */
    fun bindObservers(owner: LifecycleOwner) {}

    /** On every start; subscriptions made here are usually scoped to the owner. */
    fun subscribeObservers(owner: LifecycleOwner) {}

    /** On every stop. */
    fun unbindObservers(owner: LifecycleOwner) {}

    fun handleLifecycleEvent(owner: LifecycleOwner, event: Lifecycle.Event) {
        setLifecycleOwner(if (event == Lifecycle.Event.ON_DESTROY) null else owner)
        setLifecycleState(event)
        when (event) {
            Lifecycle.Event.ON_CREATE -> bindObservers(owner)
            Lifecycle.Event.ON_START -> subscribeObservers(owner)
            Lifecycle.Event.ON_STOP -> unbindObservers(owner)
            else -> {}
        }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        handleLifecycleEvent(source, event)
    }
}
