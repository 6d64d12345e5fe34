package app.callbacks

import app.event.GenericEvent
import prirelor.gmmp.audioengine.AudioPlayer
import prirelor.gmmp.ui.shared.view.TimeSelectView
import org.greenrobot.eventbus.EventBus

/**
 * A callback of two call sites; [kind] selects which action runs on [target]: 8 jump to the time
 * of a TimeSelectView, 9 the audio player's playback priority.
 */
class SettingsCallback(
    val target: Any?,
    val kind: Int
) : (Any?) -> Any? {

    /**
     * Each kind casts target to one fixed type, so a mismatched pair throws ClassCastException.
     */
    override operator fun invoke(p1: Any?): Any? {
        when (kind) {
            // Seeks the music service to the time selected in the view (command 13, in
            // milliseconds); for example, 90 seconds is sent as 90000.
            8 -> EventBus.getDefault().post(GenericEvent(13, (target as TimeSelectView).getCurrentTime() * 1000))
            9 -> (target as AudioPlayer).setPlaybackPriority(p1 as Int)
            else -> throw IllegalArgumentException("Unknown callback kind $kind")
        }
        return Unit
    }
}
