package app.mediabutton

import android.view.View
import app.event.EditButtonDefinitionDialogEvent
import com.afollestad.materialdialogs.MaterialDialog
import prirelor.gmmp.R
import prirelor.gmmp.ui.shared.view.EditMediaButtonView

/**
 * The OK button of the media-button editor dialog: hands the definition edited in the dialog's
 * EditMediaButtonView to the event's callback. Nothing is saved when the view is not there.
 */
class EditButtonSaveCallback(private val event: EditButtonDefinitionDialogEvent, private val kind: Int) : (MaterialDialog) -> Unit {
    override fun invoke(dialog: MaterialDialog) {
        val editor = dialog.findViewById<View>(R.id.edit_button) as? EditMediaButtonView ?: return
        event.callback(event.buttonId, editor.createConfig(false))
    }
}
