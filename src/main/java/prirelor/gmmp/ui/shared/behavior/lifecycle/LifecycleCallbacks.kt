package prirelor.gmmp.ui.shared.behavior.lifecycle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * The lifecycle hooks of a behavior (LifecycleBehavior): the owner's events arrive in
 * onInternalLifecycleEvent, which keeps the owner and the last event and calls the hook of the
 * event. onResume() and onLifecycleResume() follow onResume(owner); setupActions() follows
 * onCreate(owner); release() follows onDestroy(owner).
 */
interface LifecycleCallbacks : LifecycleObserver {
    var lifecycleOwner: LifecycleOwner?
    var currentEvent: Lifecycle.Event

    fun onCreate(lifecycleOwner: LifecycleOwner) {}
    fun onStart(lifecycleOwner: LifecycleOwner) {}
    fun onResume(lifecycleOwner: LifecycleOwner) {}
    fun onPause(lifecycleOwner: LifecycleOwner) {}
    fun onStop(lifecycleOwner: LifecycleOwner) {}
    fun onDestroy(lifecycleOwner: LifecycleOwner) {}

    /** Binds the behavior's actions (buttons, listeners) once the owner is created. */
    fun setupActions() {}

    fun onResume() {}
    fun onLifecycleResume() {}

    /** Lets go of what the behavior holds (the presenter pauses its behaviors). */
    fun release() {}

    fun onInternalLifecycleEvent(source: LifecycleOwner, event: Lifecycle.Event) {
        lifecycleOwner = source
        currentEvent = event
        when (event) {
            Lifecycle.Event.ON_CREATE -> {
                onCreate(source)
                setupActions()
            }
            Lifecycle.Event.ON_START -> onStart(source)
            Lifecycle.Event.ON_RESUME -> {
                onResume(source)
                onResume()
                onLifecycleResume()
            }
            Lifecycle.Event.ON_PAUSE -> onPause(source)
            Lifecycle.Event.ON_STOP -> onStop(source)
            Lifecycle.Event.ON_DESTROY -> {
                onDestroy(source)
                release()
                lifecycleOwner = null
            }
            else -> {}
        }
    }
}
