/*
 * Wraps one Android Intent and, unlike the dialog events, does not extend TextHolder.
 */
package app.event

import android.content.Intent

data class WidgetCommandIntent(val intent: Intent)
