/*
 * Gives menu item behaviors a lifecycle base where every callback does nothing by default, so
 * subclasses override only the events they need. isActive reads currentEvent, which starts as
 * ON_ANY, so a behavior counts as inactive until that field changes.
 */
package prirelor.gmmp.ui.shared.behavior.lifecycle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import app.helpers.LogTagged as Loggable
import xc.MenuItemBehavior
import y8.LogTags

/**
 * A [MenuItemBehavior] that receives lifecycle events.
 */
abstract class LifecycleBehavior : MenuItemBehavior, LifecycleCallbacks, Loggable {
  final override var lifecycleOwner: LifecycleOwner? = null

  final override var currentEvent: Lifecycle.Event = Lifecycle.Event.ON_ANY

  final override val logTag: String
    get() = LogTags.tagOf(this)

  override fun onCreate(lifecycleOwner: LifecycleOwner) {
  }

  override fun onResume(lifecycleOwner: LifecycleOwner) {
  }

  override fun onDestroy(lifecycleOwner: LifecycleOwner) {
  }

  /**
   * One observer method receives every event and passes it to the inherited handler; it is final,
   * so subclasses cannot replace it.
   */
  @OnLifecycleEvent(Lifecycle.Event.ON_ANY)
  final override fun onInternalLifecycleEvent(source: LifecycleOwner, event: Lifecycle.Event) {
    super.onInternalLifecycleEvent(source, event)
  }

  override fun onStart(lifecycleOwner: LifecycleOwner) {
  }

  override fun onStop(lifecycleOwner: LifecycleOwner) {
  }

  override fun onPause(lifecycleOwner: LifecycleOwner) {
  }

  final override fun onDetach() {
  }

  open fun onReset() {
  }

  /**
   * Whether the behavior's [LifecycleOwner] is active.
   */
  fun isActive(): Boolean {
    // Only ON_START, ON_RESUME and ON_PAUSE count as active; ON_CREATE, ON_STOP or ON_ANY return
    // false.
    return (currentEvent == Lifecycle.Event.ON_START) or
        (currentEvent == Lifecycle.Event.ON_RESUME) or
        (currentEvent == Lifecycle.Event.ON_PAUSE)
  }
}
