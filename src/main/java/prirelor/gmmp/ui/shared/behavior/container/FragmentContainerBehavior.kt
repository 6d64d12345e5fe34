package prirelor.gmmp.ui.shared.behavior.container

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import prirelor.gmmp.ui.base.BaseContainerPresenter
import x8.FragmentStateEvent
import xc.MenuItemBehavior
import zc.ContainerFragment
import zc.ContainerState
import org.greenrobot.eventbus.EventBus

/**
 * Observes the container lifecycle and readies the presenter's view once started.
 */
class FragmentContainerBehavior(
    containerPresenter: BaseContainerPresenter<*>,
    val fragment: ContainerFragment,
    val state: ContainerState
) : MenuItemBehavior, LifecycleObserver {
  private val presenter: BaseContainerPresenter<*> = containerPresenter

  /** The container fragment (as fragment). */
  val container: ContainerFragment
    get() = fragment

  /**
   * If the [fragment] has no tag, posts a [FragmentStateEvent].
   */
  @OnLifecycleEvent(Lifecycle.Event.ON_START)
  fun onChildLifecycleEvent(@Suppress("UNUSED_PARAMETER") source: LifecycleOwner) {
    // An empty tag posts a FragmentStateEvent before the view is readied.
    if (fragment.fragmentTag().isEmpty()) {
      EventBus.getDefault().post(FragmentStateEvent())
    }

    // Runs on every ON_START, not only the first; it is skipped while the presenter has no view.
    presenter.view?.onViewReady()
  }

  /**
   * Nothing to release on detach.
   */
  override fun onDetach() {
  }
}
