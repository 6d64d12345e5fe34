package gestures

/** A gesture settings screen: a chosen action is stored for the gesture's key (e.g. "tap_double_1"). */
interface GesturePresenter : GestureSettingsPresenter {
    fun updateGesture(action: Int, key: String) = setGestureAction(action, key)
}
