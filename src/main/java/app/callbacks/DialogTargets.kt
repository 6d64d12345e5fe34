package app.callbacks

/** The add-to-playlist screen's new playlist dialog input (kind 0: the name of the new playlist). */
@Suppress("FunctionName")
fun DialogInputHandler(presenter: Any?, kind: Int): (com.afollestad.materialdialogs.MaterialDialog, CharSequence) -> Unit =
    app.playlistadd.DialogInputHandler(presenter)
