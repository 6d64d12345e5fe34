package app.event

import android.content.Context

/**
 * Asks the main screen to show a dialog: a title, a message, a confirm button that runs action
 * with the activity's context, and optionally a cancel button (negativeText) that runs
 * negativeCallback. target names the screen that should show it when that matters.
 */
class AlertDialogEvent @JvmOverloads constructor(
    @JvmField val title: String,
    @JvmField val message: String,
    @JvmField val positiveText: String,
    @JvmField val action: (Context) -> Any?,
    @JvmField val negativeText: String? = null,
    @JvmField val negativeCallback: ((Context) -> Any?)? = null,
    @JvmField val cancelable: Boolean = true
) : TextHolder() {
    /** The screen that should show the dialog, or null for the current one. */
    @JvmField
    var target: Any? = null

    /**
     * The form with flags telling which of the later arguments were left out (64: cancelable,
     * which then is true).
     */
    constructor(
        title: String,
        message: String,
        positiveText: String,
        action: (Context) -> Any?,
        negativeText: String?,
        negativeCallback: ((Context) -> Any?)?,
        flags: Int
    ) : this(title, message, positiveText, action, negativeText, negativeCallback, true)
}
