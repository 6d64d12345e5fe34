package app.event

import app.tageditor.TagEditorFieldSetter

/**
 * The primary constructor is private, so the title is always the fixed one below.
 */
data class ShowTextEditorDialogEvent private constructor(val title: String, val text: String,
                                     val positiveCallback: TagEditorFieldSetter) : TextHolder() {

    // The title is fixed; it still takes part in equals, hashCode and toString.
    constructor(text: String, positiveCallback: TagEditorFieldSetter) :
            this("Lyrics", text, positiveCallback)
}
