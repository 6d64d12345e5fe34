package screen

import android.app.Activity
import android.view.WindowManager

/** What the now playing screen does with the display. */
enum class ScreenSetting {
    DEFAULT,
    KEEP_ON
}

/** The setting from the "keep the screen on during playback" option. */
fun toScreenSetting(keepScreenOn: Boolean): ScreenSetting =
    if (keepScreenOn) ScreenSetting.KEEP_ON else ScreenSetting.DEFAULT

/** Applies the setting to the activity's window. */
fun applyScreenSetting(activity: Activity, setting: ScreenSetting) {
    if (setting == ScreenSetting.KEEP_ON) {
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    } else {
        activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
}
