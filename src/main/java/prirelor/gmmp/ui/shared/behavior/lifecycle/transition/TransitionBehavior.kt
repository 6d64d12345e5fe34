/*
 * Holds the shared elements for a screen transition, unique by name and optionally by container.
 * The list is cleared when the owner pauses.
 */
package prirelor.gmmp.ui.shared.behavior.lifecycle.transition

import androidx.lifecycle.LifecycleOwner
import prirelor.gmmp.ui.shared.behavior.lifecycle.LifecycleBehavior
import transition.TransitionSharedElement
import transition.TransitionState

open class TransitionBehavior(val state: TransitionState) : LifecycleBehavior() {

  private val sharedElements = ArrayList<TransitionSharedElement>()

  /**
   * Returns the live list, not a copy.
   */
  fun getSharedElements() = sharedElements

  /**
   * Drops the element with the same name and, if asked, the first one in the same container, then
   * appends. For example, adding B to container C, which already holds A, leaves only B for C.
   */
  fun putSharedElement(element: TransitionSharedElement, removeByContainerView: Boolean) {
    with(sharedElements) {
      indexOfFirst { it.name == element.name }.takeIf { it != -1 }?.run {
        removeAt(this)
      }

      if (removeByContainerView) {
        indexOfFirst { it.container == element.container }.takeIf { it != -1 }?.run {
          removeAt(this)
        }
      }

      add(element)
    }
  }

  /**
   * Does nothing if no element has that name.
   */
  fun removeSharedElement(name: String) {
    with(sharedElements) {
      indexOfFirst { it.name == name }.takeIf { it != -1 }?.run {
        sharedElements.removeAt(this)
      }
    }
  }

  override fun onResume() {
  }

  override fun onPause(owner: LifecycleOwner) {
    sharedElements.clear()
  }
}
