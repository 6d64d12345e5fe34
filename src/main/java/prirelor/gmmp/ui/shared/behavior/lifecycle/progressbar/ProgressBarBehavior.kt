/*
 * Mirrors progress events from the event bus onto a progress bar: each event records whether work
 * is running and, while the behavior is active, shows or hides the bar on the main thread. The bus
 * subscription starts at resume and ends at destroy.
 */
package prirelor.gmmp.ui.shared.behavior.lifecycle.progressbar

import androidx.lifecycle.LifecycleOwner
import k9.EventBusSubscriber
import events.ProgressBarEvent
import prirelor.gmmp.ui.shared.behavior.lifecycle.LifecycleBehavior
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import progress.ProgressBarView

class ProgressBarBehavior(private val view: ProgressBarView) : LifecycleBehavior(), EventBusSubscriber {
  private var showing = false
  private val animate = true

  override fun onResume(owner: LifecycleOwner) = register()
  override fun onDestroy(owner: LifecycleOwner) = unregister()

  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onProgressBarEvent(event: ProgressBarEvent) {
    // The flag is stored even when inactive, so the parameterless onResume can show the bar later.
    // That onResume never hides the bar.
    showing = event.start

    if (isActive()) {
      when (showing) {
        true -> view.showProgress(animate)
        false -> view.hideProgress()
      }
    }
  }

  override fun onResume() {
    if (showing) {
      view.showProgress(animate)
    }
  }
}
