package app.folderbrowser

import app.gesture.GestureBinder
import app.miniplayer.MiniPlayerController
import app.miniplayer.MiniPlayerSettings
import app.miniplayer.PlayerController
import app.player3.GestureController
import app.viewmodel.BaseAdViewModel

/**
 * A gesture setting changed; [kind] says which screen's.
 * 2: the mini player's long press: its gestures are applied again under "long_press_1", with the
 * new value (an Int) as the offset.
 */
class SettingChangeHandler(val target: Any, val source: Any, val extra: Any, val kind: Int) : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? {
        when (kind) {
            2 -> {
                val controller = source as MiniPlayerController
                GestureController.GestureHelper.applyGesturesFull(
                    target as MiniPlayerSettings,
                    controller.context,
                    extra as PlayerController,
                    controller.findHandler(BaseAdViewModel::class, GestureBinder::class),
                    "long_press_1",
                    value as Int
                )
            }
        }
        return Unit
    }
}
