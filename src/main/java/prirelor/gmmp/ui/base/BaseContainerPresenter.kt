package prirelor.gmmp.ui.base

import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuInflater
import androidx.lifecycle.LifecycleOwner
import presenter.PresenterFragment
import fb.PresenterOwner
import prirelor.gmmp.ui.shared.behavior.container.FragmentContainerBehavior
import transition.ContainerParams

/**
 * A presenter that may wrap a [FragmentContainerBehavior].
 * This presenter will propagate [setArguments] calls to the
 * container's current fragment, and it will merge the transition info
 * of that fragment's presenter into this presenter's transition info.
 */
abstract class BaseContainerPresenter<T : PresenterOwner>(context: Context) :
    BasePresenter<T>(context) {

  override fun setArguments(args: Bundle) {
    // Arguments are stored even when no container or view exists, so they are kept here when they
    // cannot be passed on.
    this.arguments = args

    val container = findContainerBehavior()

    when {
      // Only the container's current fragment receives the arguments, and only once this presenter
      // has a view.
      container != null && view != null -> {
        val tag = container.state.current.tag
        val fragment = container.fragment
          .childFragmentManager
          .findFragmentByTag(tag)

        (fragment as? PresenterFragment<*>)?.setArguments(args)
      }
    }
  }

  /** Get the [FragmentContainerBehavior], if applicable. */
  fun findContainerBehavior(): FragmentContainerBehavior? =
    findBehaviors(FragmentContainerBehavior::class)
      ?.firstOrNull() as? FragmentContainerBehavior

  /** Delegate transition info from [FragmentContainerBehavior] where applicable. */
  final override fun getTransitionInfo(): ContainerParams? {
    // Unlike the other methods, this does not require a view.
    val container = findContainerBehavior()

    // Get the transition info from the attached fragment, if any.
    val info = when {
      container != null -> {
        val tag = container.state.current.tag
        val fragment = container.fragment.childFragmentManager
          .findFragmentByTag(tag)

        val fragmentPresenter =
          (fragment as? PresenterFragment<*>)?.presenter

        fragmentPresenter?.getTransitionInfo()
      }
      else -> null
    }

    // Merge the fragment and container transition infos; the fragment's values take precedence.
    val parentInfo = super.getTransitionInfo()

    // Items are joined with the container's first and priorities are summed, so a container
    // priority of 1 and a fragment priority of 2 give 3; each animation falls back to the
    // container's only when the fragment leaves it null.
    return when {
      parentInfo != null && info != null -> ContainerParams(
        items = parentInfo.items + info.items,
        priority = parentInfo.priority + info.priority,
        enterAnim = info.enterAnim ?: parentInfo.enterAnim,
        exitAnim = info.exitAnim ?: parentInfo.exitAnim,
        popAnim = info.popAnim ?: parentInfo.popAnim
      )

      // When both infos are null this returns null.
      info == null -> parentInfo
      else -> info
    }
  }

  /** Containers always report menu behaviors. */
  final override fun hasMenuBehaviors(): Boolean = true

  /** Key events go to the container's fragment first. */
  final override fun handleKeyEvent(
    keyCode: Int,
    event: android.view.KeyEvent
  ): Boolean {
    val container = findContainerBehavior()

    return when {
      // A null fragment or a false result both fall through to this presenter's own handling.
      container?.fragment?.onKeyEvent(keyCode, event) == true -> true
      else -> super.handleKeyEvent(keyCode, event)
    }
  }

  /** Lets the container's current fragment add its menu items. */
  override fun createOptionsMenu(menu: Menu, inflater: MenuInflater) {
    // The container's items are added before those of the current fragment.
    super.createOptionsMenu(menu, inflater)

    val container = findContainerBehavior()

    when {
      container != null && view != null -> {
        val tag = container.state.current.tag

        container.fragment
          .createFragmentOptionsMenu(tag, inflater, menu)
      }
    }
  }

  /** Stops the container's fragment explicitly. */
  override fun onStop(lifecycleOwner: LifecycleOwner) {
    super.onStop(lifecycleOwner)

    val container = findContainerBehavior()

    when {
      container != null && view != null ->
        container.fragment.stopFragment()
    }
  }

  /** Also pauses the [FragmentContainerBehavior] through its fragment. */
  override fun pauseBehaviors() {
    super.pauseBehaviors()

    findContainerBehavior()?.let {
      it.fragment.pauseBehavior(it)
    }
  }
}
