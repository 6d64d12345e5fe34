package app.ui.menu2

import android.content.Context
import android.text.InputType
import android.view.MenuItem
import app.event.DialogRequest
import app.views.ButtonHolder
import app.views.PositionCheckable
import org.greenrobot.eventbus.EventBus
import prirelor.gmmp.R

/**
 * The context menu of an editable list's rows (R.menu.metadata_editor): "Remove" hands the row's
 * position to [onRemove]; "Rename" asks for a new name, prefilled with the row's label, and hands
 * the position and the entered name to [onRename]. The position is null when the row reports
 * none; the callbacks then do nothing.
 */
class PositionedMenuHandler(
    private val onRemove: (Int?) -> Unit,
    private val onRename: (Int?, String) -> Unit
) : ActionHandler() {

    override fun onItemPrimaryAction(context: Context, button: PositionCheckable): Boolean = false

    override fun onMenuItemSelected(context: Context, parentItem: ButtonHolder, button: MenuItem): Boolean {
        val position = (parentItem as? PositionCheckable)?.itemPosition
        return when (button.itemId) {
            R.id.metadata_editor_remove -> {
                onRemove(position)
                true
            }
            R.id.metadata_editor_rename -> {
                EventBus.getDefault().post(
                    DialogRequest(
                        context.getString(R.string.rename),
                        null,
                        InputType.TYPE_CLASS_TEXT,
                        null,
                        parentItem.label?.toString()
                    ) { _, text -> onRename(position, text.toString()) }
                )
                true
            }
            else -> false
        }
    }
}
