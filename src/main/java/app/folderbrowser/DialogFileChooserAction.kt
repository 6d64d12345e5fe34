package app.folderbrowser

import app.gesture.GestureBinder
import app.player3.GestureController
import app.viewmodel.BaseAdViewModel
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.files.selectedFile
import java.io.File

// Several lambda bodies share this class; [actionId] selects the one that runs.
class DialogFileChooserAction(val arg1: Any?, val arg2: Any?, val arg3: Any?, val actionId: Int) : (Any?) -> Any? {
    /**
     * Each branch casts its arguments to the types that branch needs, so callers must match them
     * to actionId or a ClassCastException is thrown.
     */
    override fun invoke(p1: Any?): Any? {
        return when (actionId) {
            0 -> {
                val defaultAction = p1 as Int
                val collector = arg2 as ListCollector
                val ctx = collector.context
                val binder = collector.findHandler(BaseAdViewModel::class, GestureBinder::class) as GestureBinder
                val presenter = arg1 as FolderBrowserPresenter
                // p1 supplies the default action for the "tap_double_1" gesture.
                GestureController.GestureHelper.applyGesturesFull(
                    presenter,
                    ctx,
                    arg3 as LyricUpdater,
                    binder,
                    "tap_double_1",
                    defaultAction,
                )
                Unit
            }
            else -> {
                // Every actionId other than 0 lands here: the file picked in the chooser goes to
                // the callback.
                val parentDialog = arg3 as MaterialDialog
                val itemDialog = p1 as MaterialDialog
                @Suppress("UNCHECKED_CAST")
                // arg1 is the chooser's adapter (internal to the library); the parent dialog's
                // selectedFile() reads the same adapter's selection.
                parentDialog.selectedFile()?.let {
                    (arg2 as ((MaterialDialog, File) -> Unit)?)?.invoke(parentDialog, it)
                }
                Unit
            }
        }
    }
}
