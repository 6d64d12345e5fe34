package app.folderbrowser

import app.gesture.GestureBinder
import app.player3.GestureController
import app.viewmodel.BaseAdViewModel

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
                // Every actionId other than 0 was a lambda of the material-dialogs file chooser
                // (its new-folder dialog), which calls members that library keeps internal: it
                // cannot be called from here, so it does nothing.
                Unit
            }
        }
    }
}
