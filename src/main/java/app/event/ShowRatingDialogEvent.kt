/*
 * Holds a Float default rating and a callback taking a Context and a Float.
 */
package app.event

import android.content.Context

data class ShowRatingDialogEvent(val defaultRating: Float, val positiveCallback: (Context, Float) -> Unit): TextHolder()
