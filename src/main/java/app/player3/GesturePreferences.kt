/*
 * Builds the mini player's six gesture preferences, each through KeyUtils.readGesture with its
 * string resource, the current preference store and a fixed key. Each call asks readGesture again,
 * so QueueState keeps one preference per gesture through its lazy properties.
 */
package app.player3

import app.support.KeyUtils
import com.frybits.rx.preferences.rx3.Rx3Preference
import optional.PreferenceStore
import prirelor.gmmp.R
import settings.AppPreferences

/**
 * The mini player's gesture settings: the action id (a number kept as text) chosen for each
 * gesture, with the default from its string resource.
 */
object GesturePreferences {
    /**
     * Read again on each access, so each preference is built on whatever store AppPreferences
     * returns at that moment.
     */
    private val store: PreferenceStore
        get() = AppPreferences.getStore()

    @JvmStatic
    fun tapDouble(): Rx3Preference<Int> = KeyUtils.readGesture(R.string.pref_gestureDoubleTap, store, "miniPlayer_gestureDoubleTap")

    @JvmStatic
    fun swipeDown(): Rx3Preference<Int> = KeyUtils.readGesture(R.string.pref_gestureFlingDown, store, "miniPlayer_gestureFlingDown")

    @JvmStatic
    fun swipeLeft(): Rx3Preference<Int> = KeyUtils.readGesture(R.string.pref_gestureFlingLeft, store, "miniPlayer_gestureFlingLeft")

    @JvmStatic
    fun swipeRight(): Rx3Preference<Int> = KeyUtils.readGesture(R.string.pref_gestureFlingRight, store, "miniPlayer_gestureFlingRight")

    @JvmStatic
    fun swipeUp(): Rx3Preference<Int> = KeyUtils.readGesture(R.string.pref_gestureFlingUp, store, "miniPlayer_gestureFlingUp")

    @JvmStatic
    fun longPress(): Rx3Preference<Int> = KeyUtils.readGesture(R.string.pref_gestureLongPress, store, "miniPlayer_gestureLongPress")
}
