/*
 * Holds a title, an item list, one initial selection and a MaterialDialog callback.
 */
package app.event

import com.afollestad.materialdialogs.MaterialDialog

/**
 * The callback receives the MaterialDialog, an Int and a CharSequence.
 */
data class ShowSingleChoiceListDialogEvent(val title: String, val items: List<String>,
                                           val initialSelection: Int, val callback: (MaterialDialog, Int, CharSequence) -> Unit): TextHolder()
