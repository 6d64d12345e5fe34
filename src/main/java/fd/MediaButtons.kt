package fd

import io.reactivex.rxjava3.core.Observable
import wc.SharedAction

/** What a media button does: on a tap, on a long press; a disabled button does nothing. */
class ButtonAction(
    val singleClick: SharedAction?,
    val longClick: SharedAction? = null,
    var enabled: Boolean = false
)

/** The media buttons of a screen by id, which one follows the play state, and the last play state. */
class MediaButtonData(
    var buttons: Map<Int, ButtonAction>? = null,
    var activeButtonId: Int = 0,
    var playStateId: Int = -1
)

/** The state of a screen's media buttons. */
interface MediaButtonState {
    fun data(): MediaButtonData
}

/** A screen with media buttons (play/pause, next, ...): clicks come out, actions and state go in. */
interface MediaButtonPresenter {
    /** Binds [action] to the button that follows the play state, shown for [playState]. */
    fun attachAction(playState: Int, action: ButtonAction)
    fun unbindAction(action: ButtonAction)
    fun updatePlayState(playState: Int)
    fun singleClickIds(): Observable<Int>
    fun longClickIds(): Observable<Int>
    fun release()
}
