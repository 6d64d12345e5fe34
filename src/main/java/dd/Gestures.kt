package dd

import android.content.Context
import lg.UIGestureRecognizer

/** Recognizes the gestures named in [actionNames] and reports each one to [onGesture]. */
interface GestureDetector {
    fun register(context: Context, onGesture: (UIGestureRecognizer) -> Unit, actionNames: Set<String>)
}

/** The actions bound to gestures, by gesture name. */
class GestureActions(val sharedActions: Map<String, Any>)

/** The gestures of a screen and what they do. */
interface GestureState {
    fun actions(): GestureActions
}
