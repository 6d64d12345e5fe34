/*
 * Restores a list host's saved scroll position and offset on resume, and detaches the host's
 * binding and adapter on reset. Subclasses reuse the host and the state.
 */
package prirelor.gmmp.ui.shared.behavior.lifecycle.recycler

import android.content.Context
import prirelor.gmmp.ui.shared.behavior.lifecycle.LifecycleBehavior
import recycler.RecyclerHost
import recycler.RecyclerState

open class RecyclerBehavior(
  private val context: Context,
  protected val recyclerView: RecyclerHost,
  protected val state: RecyclerState
) : LifecycleBehavior() {

  override fun onResume() {
    val scrollState = state.scrollState
    recyclerView.restorePosition(scrollState.position, context)
    recyclerView.setScrollOffset(scrollState.offset)
  }

  /**
   * This is final, so subclasses keep the same teardown.
   */
  final override fun onReset() {
    recyclerView.unbind()
    recyclerView.setAdapter(null)
  }
}
