/*
 * Runs a contextual ActionMode for picking several list items and keeps the picks in a
 * SelectionState. Its positions map links adapter positions to entries, and its ordered list keeps
 * them in the order they were picked. toggleSelection mirrors each tap to the host, updates both
 * structures and the title count, and ends the mode when nothing is left. When an action is
 * tapped, the picked items go to handleAction in pick order and the positions go to
 * handleExtraAction. Whichever returns true first ends the mode and clears the selection.
 * Subclasses supply handleAction.
 */
package app.menu4

import android.content.Context
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.view.ActionMode
import app.actions.ResourceUtils
import app.helpers.LogTagged
import app.ui.base.SelectionHost
import app.list.ListItem as Destroyable
import app.ui.selection.SelectionState
import app.views.PositionCheckable
import prirelor.gmmp.R

abstract class SelectionActionMode<T>(@JvmField val menuResId: Int, @JvmField val context: Context, @JvmField val host: SelectionHost) : Destroyable,
    ActionMode.Callback, LogTagged {
    /**
     * The positions map and the ordered list must change together; counter rises on every add, so
     * entries carry increasing sequence numbers.
     */
    private val selection = SelectionState()
    /**
     * Assigned when the mode is created and reset to null by finishActionMode.
     */
    var actionMode: ActionMode? = null; private set

    fun toggleSelection(item: PositionCheckable) {
        // The host is toggled first, whatever the local state holds.
        host.toggleSelection(item.itemPosition)
        // Example: picking positions 4 then 1 gives ordered [4, 1] and a count of 2. Tapping 4
        // again removes it from both, leaving [1]. Tapping 1 leaves zero and ends the mode.
        if (selection.positions.containsKey(item.itemPosition)) {
            val position = item.itemPosition
            val removed = selection.positions.remove(position)
            if (removed != null) {
                selection.ordered.remove(removed)
            }
        } else if (!selection.positions.containsKey(item.itemPosition)) {
            val value = SelectionState.Item(selection.counter++, item.item)
            selection.ordered.add(value)
            selection.positions[item.itemPosition] = value
        }
        if (selection.positions.size == 0) {
            finishActionMode()
        } else {
            val mode = actionMode
            mode?.title = ResourceUtils.getFormattedString(R.string.x_selected, selection.positions.size)
        }
    }

    /**
     * Host and local selection are cleared only while a mode exists; actionMode is set to null in
     * every case.
     */
    fun finishActionMode() {
        val mode = actionMode
        if (mode != null) {
            host.clearSelection()
            selection.ordered.clear()
            selection.positions.clear()
            mode.finish()
        }
        actionMode = null
    }

    final override fun destroy() {
        finishActionMode()
    }

    /**
     * Maps the four selection action ids to 0, 1, 2 and 5; any other item gives -1.
     */
    fun getPositionForMenuItem(item: MenuItem): Int {
        val itemId = item.itemId
        return when {
            itemId == R.id.selection_action_0 -> 0
            itemId == R.id.selection_action_1 -> 1
            itemId == R.id.selection_action_2 -> 2
            itemId == R.id.selection_action_5 -> 5
            else -> -1
        }
    }

    final override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean {
        if (item == null) {
            return false
        }
        // Null item values are dropped, and the rest keep the order in which they were picked.
        val values = selection.ordered.map { it.value }.filterNotNull()
        val arrayList2 = ArrayList<T>(values.size)
        for (obj in values) {
            arrayList2.add(obj as T)
        }
        if (handleAction(item, arrayList2)) {
            finishActionMode()
            return true
        }
        val positions = selection.positions.keys.toList()
        // Tried only when handleAction declined the item.
        if (handleExtraAction(item, positions)) {
            finishActionMode()
            return true
        }
        return false
    }

    final override fun onCreateActionMode(mode: ActionMode?, menu: Menu): Boolean {
        // Inflates menuResId into the mode's menu and returns true so the mode starts; with a null
        // mode actionMode stays null.
        actionMode = mode?.apply { menuInflater.inflate(menuResId, menu) }
        return true
    }

    final override fun onDestroyActionMode(mode: ActionMode?) {
        finishActionMode()
    }

    final override fun onPrepareActionMode(mode: ActionMode?, menu: Menu): Boolean {
        // Returning false reports that the menu was not changed on prepare.
        return false
    }

    abstract fun handleAction(item: MenuItem, list: ArrayList<T>): Boolean

    /**
     * Default declines every item, so only handleAction can end the mode unless a subclass
     * overrides this.
     */
    open fun handleExtraAction(item: MenuItem, list: List<Int>): Boolean {
        return false
    }
}
