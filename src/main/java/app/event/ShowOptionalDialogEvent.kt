/*
 * Carries a title, a message, a preference key and two optional callback settings.
 */
package app.event

/**
 * Both trailing parameters have defaults, so callers may pass only the first three;
 * positiveCallback then stays null.
 */
data class ShowOptionalDialogEvent(val title: String, val message: String,
                             val optionalShowPref: String,
                             val positiveCallback: (() -> Unit)? = null,
                             val noShowCallback: Boolean = false) : TextHolder()
