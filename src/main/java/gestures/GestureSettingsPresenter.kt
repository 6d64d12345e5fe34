package gestures

/** A gesture settings screen: assigns the action at [position] of its list to the gesture [key]. */
interface GestureSettingsPresenter {
    fun setGestureAction(position: Int, key: String)
}
