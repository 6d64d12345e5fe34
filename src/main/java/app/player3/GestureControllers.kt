/*
 * Extension functions that let Kotlin code call the GestureController.GestureHelper helpers on a
 * controller: each passes its receiver as the helper's first argument and the rest unchanged. The
 * gesture handlers call applyGesturesFull with their key and the new setting value.
 */
package app.player3

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import app.functions.ActionCallback
import app.gesture.GestureBinder
import app.palette.model.ThemeColorScheme

// Kotlin forms of the GestureController helpers (GestureController.GestureHelper).

fun GestureController.applyGesturesFull(
    context: Context,
    provider: ContextProvider?,
    binder: GestureBinder?,
    prefix: String?,
    orientation: Int?
) = GestureController.GestureHelper.applyGesturesFull(this, context, provider, binder, prefix, orientation)

fun GestureController.setupGestures(colorScheme: ThemeColorScheme?) =
    GestureController.GestureHelper.setupGestures(this, colorScheme)

fun GestureController.observeGestures(owner: LifecycleOwner, setLoading: () -> Any?) =
    GestureController.GestureHelper.observeGestures(this, owner, setLoading)
