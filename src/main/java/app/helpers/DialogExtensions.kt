package app.helpers

import com.afollestad.materialdialogs.MaterialDialog

/** Tints the dialog's buttons with the theme colours (DialogColors). */
fun MaterialDialog.applyDialogButtonColors() = DialogColors.applyDialogButtonColors(this)
