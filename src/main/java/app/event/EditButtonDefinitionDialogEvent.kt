/*
 * Holds a button id, its MediaButtonPreference, an extra-button flag and a callback.
 */
package app.event

import app.media.controls.MediaButtonPreference

/**
 * The callback takes an Int and a MediaButtonPreference; data-class equality compares the lambda
 * by reference.
 */
data class EditButtonDefinitionDialogEvent(val buttonId: Int, val pref: MediaButtonPreference,
                                           val isExtraButton: Boolean,
                                           val callback: (Int, MediaButtonPreference) -> Unit): TextHolder()
