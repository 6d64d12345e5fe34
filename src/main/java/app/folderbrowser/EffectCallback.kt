/*
 * Picks its behaviour from callbackType. Type 0 applies the long_press_1 gesture at the given list
 * position for a folder fragment. Any other type reacts to seek bar events by writing the
 * setting's formatted value into a TextView. It always returns Unit.
 */
package app.folderbrowser

import android.widget.SeekBar
import android.widget.TextView
import app.viewmodel.BaseAdViewModel as Behavior
import app.settings.items.SliderItem as SettingItem
import app.gesture.GestureBinder
import app.player3.GestureController
import com.jakewharton.rxbinding4.widget.SeekBarChangeEvent as ChangeEvent
import com.jakewharton.rxbinding4.widget.SeekBarProgressChangeEvent
import com.jakewharton.rxbinding4.widget.SeekBarStartChangeEvent
import com.jakewharton.rxbinding4.widget.SeekBarStopChangeEvent

class EffectCallback(
        private val gestureContext: Any,
        private val param: Any,
        private val gestureHost: Any,
        private val callbackType: Int
): (Any?) -> Any {
    override fun invoke(p1: Any?): Any {
        when (callbackType) {
            0 -> {
                val position = p1 as Int
                (param as FolderFragment).let { fragment ->
                    val binder = fragment.findHandler(Behavior::class, GestureBinder::class) as GestureBinder
                    GestureController.GestureHelper.applyGesturesFull(gestureContext as FolderBrowserPresenter,
                            fragment.context, gestureHost as AlbumListView,
                            binder,
                            "long_press_1", position)
                }
            }
            else ->
                (p1 as ChangeEvent).let { it ->
                    if (it !is SeekBarStartChangeEvent && it !is SeekBarStopChangeEvent) {
                        // Start and stop events are ignored. A progress event shows the bar's
                        // current progress, read from the SeekBar rather than the event, and any
                        // other event type throws.
                        if (it is SeekBarProgressChangeEvent) {
                            (gestureContext as TextView).text =
                                    (param as SettingItem).formatValue((gestureHost as SeekBar).progress)
                        } else throw NoWhenBranchMatchedException()
                    }
                }
        }
        return Unit
    }
}
