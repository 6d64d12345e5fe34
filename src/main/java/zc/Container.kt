package zc

import android.view.KeyEvent
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.fragment.app.Fragment
import prirelor.gmmp.ui.base.BasePresenter
import prirelor.gmmp.ui.shared.behavior.container.FragmentContainerBehavior
import presenter.PresenterFragment
import fb.PresenterOwner

/**
 * A fragment that shows one child fragment at a time (by tag) and lets the child's presenter
 * take part in the menu, key presses and lifecycle of the container's presenter.
 */
abstract class ContainerFragment : Fragment(), PresenterOwner {

    /** The tag of the child on show; empty while there is none. */
    abstract fun fragmentTag(): String

    /** The presenter of the child with [tag], when it has one. */
    fun childPresenter(tag: String?): BasePresenter<*>? =
        (childFragmentManager.findFragmentByTag(tag) as? PresenterFragment<*>)?.presenter

    open fun onKeyEvent(keyCode: Int, event: KeyEvent): Boolean =
        childPresenter(fragmentTag())?.handleKeyEvent(keyCode, event) ?: false

    open fun createFragmentOptionsMenu(tag: String?, inflater: MenuInflater, menu: Menu) {
        childPresenter(tag)?.createOptionsMenu(menu, inflater)
    }

    open fun onFragmentMenuItemSelected(tag: String?, menuItem: MenuItem): Boolean =
        childPresenter(tag)?.onOptionsItemSelected(menuItem) ?: false

    /** The container stops: the child's action mode ends. */
    open fun stopFragment() {
        childPresenter(fragmentTag())?.cancelActionMode()
    }

    /** The container's presenter pauses its behaviors: the child's presenter does too. */
    open fun pauseBehavior(behavior: FragmentContainerBehavior) {
        childPresenter(fragmentTag())?.pauseBehaviors()
    }
}

/** One child of a container, by its fragment tag. */
class ContainerEntry(var tag: String? = null)

/** Which child a container shows (current, or current()). */
open class ContainerState {
    var current: ContainerEntry = ContainerEntry()

    fun current(): ContainerEntry = current
}
