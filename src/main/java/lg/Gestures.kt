package lg

/**
 * A recognized gesture, as a gesture detector reports it: the name of the action bound to it and
 * the state of the gesture (continuous gestures go from Began through Changed to Ended).
 */
abstract class UIGestureRecognizer(val actionName: Any?) {
    enum class State { Possible, Began, Changed, Ended, Cancelled, Failed }

    var currentState: State = State.Possible

    fun state(): State = currentState

    override fun toString(): String = "${javaClass.simpleName}($actionName, $currentState)"
}

/** A swipe with [fingers] fingers, by (x, y) pixels. */
class SwipeEvent(actionName: Any?, val fingers: Int, val x: Float, val y: Float) : UIGestureRecognizer(actionName)

class TapEvent(actionName: Any?) : UIGestureRecognizer(actionName)

class PressEvent(actionName: Any?) : UIGestureRecognizer(actionName)

/** A gesture that goes on (a pinch or a rotation): z is its current amount. */
class ContinuousEvent(actionName: Any?, val z: Float) : UIGestureRecognizer(actionName)
