package app.tageditor

/** The save item of the tag editor's options menu: writes the edited fields. */
fun interface TagEditorSaveAction {
    fun invoke()
}

/** The clear item of the tag editor's options menu: blanks the fields on screen. */
fun interface TagEditorClearAction {
    fun invoke()
}
