/*
 * Adds drag and drop to the list behavior. After restoring scroll state on resume, it collects
 * drag events from the state's source and, for each one, enables drag and drop on the host. It
 * passes whether that item can be dragged and whether reordering is allowed.
 */
package prirelor.gmmp.ui.shared.behavior.lifecycle.recycler.dnd

import android.content.Context
import dnd.DnDRecyclerState
import dnd.WithDnDRecycler
import viewmode.DragUtils
import extensions.collect
import extensions.dragEvents
import prirelor.gmmp.ui.shared.behavior.lifecycle.recycler.RecyclerBehavior
import app.logging.logError as aLogE
import recycler.DataChangeListener
import recycler.RecyclerHost

class RecyclerDnDBehavior(
  context: Context,
  recyclerView: RecyclerHost,
  state: DnDRecyclerState,
  private val dataChangeListener: DataChangeListener,
  private val reorderable: Boolean = true
) : RecyclerBehavior(context, recyclerView, state) {

  override fun onResume() {
    // The base restore runs first, so the position is set before drag handling is attached. If the
    // state is not a DnDRecyclerState or has no source, only an error is logged.
    super.onResume()

    (state as? DnDRecyclerState)?.source?.let { source ->
      recyclerView?.let {
        // Each collected event re-enables drag and drop. The cast throws if the host does not
        // implement WithDnDRecycler.
        source.events.dragEvents(it).collect { draggable ->
          (recyclerView as WithDnDRecycler)
              .enableDnD(dataChangeListener, DragUtils.canDrag(draggable), reorderable)
        }
      }
    } ?: aLogE("State is either not a RecyclerDnDState or is null")
  }

}
