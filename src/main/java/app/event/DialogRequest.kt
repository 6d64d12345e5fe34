package app.event

import com.afollestad.materialdialogs.MaterialDialog

/**
 * Asks the main screen for a text input dialog: a title, an optional message, the input type
 * (android.text.InputType flags), a hint and a prefilled text. [callback] gets the entered text
 * when it is confirmed.
 */
open class DialogRequest(
    @JvmField val title: String,
    @JvmField val message: String?,
    @JvmField val inputType: Int,
    @JvmField val hint: String?,
    @JvmField val prefill: String?,
    @JvmField val callback: (MaterialDialog, CharSequence) -> Unit
) : TextHolder()
