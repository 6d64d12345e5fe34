package app.compat

import android.content.Context
import app.action.MediaAction
import app.player3.ContextProvider

/** The action of a button, gesture or menu setting value (see MiscUtilsKt.createImageTransformation). */
fun Context.createImageTransformation(type: Int, provider: ContextProvider): MediaAction =
    MiscUtilsKt.createImageTransformation(this, type, provider)
