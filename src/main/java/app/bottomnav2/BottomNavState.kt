/*
 * Keeps the state and settings for the bottom nav screen: the five stack ids, the selected stack,
 * the play/pause button config, the gesture and playing info state, and the preference handles. As
 * a GestureController it gives the gesture helpers their six Int settings through getters. Each of
 * those settings is created on its first call and reused after that. rootConfig picks one of two
 * shared companion settings pages from the settings_useAdvanced flag.
 */
package app.bottomnav2


import prirelor.gmmp.R
import android.content.Context
import app.gesture.GestureActionState
import app.gesture.GestureBinder
import app.media.controls.MediaButtonState
import app.nav.screens.AdvancedSettingsPage
import app.nav.screens.NavigationEntry
import app.nav.screens.SettingsPage
import app.playinginfo.PlayingInfoState
import app.player3.GestureController
import app.player3.ContextProvider
import app.player3.GesturePreferences
import preferences.BooleanPreference
import app.actions.ResourceUtils as CommonUtils
import app.ui.preferences.StringPreferenceDelegate
import com.frybits.rx.preferences.rx3.Rx3Preference

/** Settings and state of the bottom nav with multiple backstacks. */
class BottomNavState(
    fragment: BottomNavFragment,
) : GestureController {
    /**
     * The order here is the order handed to BackstackFragment as backstackHostIds. The first
     * entry, library, is the default selected stack.
     */
    val backstackHostIds: Array<String> = arrayOf(
        BACKSTACK_ID_LIBRARY,
        BACKSTACK_ID_QUEUE,
        BACKSTACK_ID_SEARCH,
        BACKSTACK_ID_EFFECTS,
        BACKSTACK_ID_SETTINGS,
    )

    /**
     * rootConfig reads this preference on every access, so a change shows on the next read.
     */
    private val advancedSettings by BooleanPreference("settings_useAdvanced", false)

    var selectedStack: String = backstackHostIds[0]

    /**
     * The mini player's play/pause button is bound to the view id media_button_play_pause.
     */
    private val miniPlayerSlot: MediaButtonState = MediaButtonState(R.id.media_button_play_pause)

    override fun getConfig(): MediaButtonState = miniPlayerSlot

    private val definition: GestureActionState = GestureActionState()

    override fun getDefinition(): GestureActionState = definition

    private val options: PlayingInfoState = PlayingInfoState()

    override fun getInfo(): PlayingInfoState = options

    override fun getInfoTextSetting(): Rx3Preference<String> = miniPlayerMetadataModel

    /**
     * This preference is bound to the fragment under miniPlayer_metadataModel, with empty strings
     * as both defaults.
     */
    private val miniPlayerMetadataModel: Rx3Preference<String> by
        StringPreferenceDelegate(fragment, "miniPlayer_metadataModel", "", "")

    /**
     * GesturePreferences.swipeRight() runs only on the first getter call. The JvmName keeps the
     * private getter from clashing on the JVM with the overriding getSwipeRightSetting, and the
     * five settings below follow the same pattern.
     */
    @get:JvmName("swipeRightSettingLazy") private val swipeRightSetting: Rx3Preference<Int> by lazy { GesturePreferences.swipeRight() }
    override fun getSwipeRightSetting(): Rx3Preference<Int> = swipeRightSetting

    @get:JvmName("swipeLeftSettingLazy") private val swipeLeftSetting: Rx3Preference<Int> by lazy { GesturePreferences.swipeLeft() }
    override fun getSwipeLeftSetting(): Rx3Preference<Int> = swipeLeftSetting

    @get:JvmName("swipeDownSettingLazy") private val swipeDownSetting: Rx3Preference<Int> by lazy { GesturePreferences.swipeDown() }
    override fun getSwipeDownSetting(): Rx3Preference<Int> = swipeDownSetting

    @get:JvmName("longPressSettingLazy") private val longPressSetting: Rx3Preference<Int> by lazy { GesturePreferences.longPress() }
    override fun getLongPressSetting(): Rx3Preference<Int> = longPressSetting

    @get:JvmName("tapDoubleSettingLazy") private val tapDoubleSetting: Rx3Preference<Int> by lazy { GesturePreferences.tapDouble() }
    override fun getTapDoubleSetting(): Rx3Preference<Int> = tapDoubleSetting

    @get:JvmName("swipeUpSettingLazy") private val swipeUpSetting: Rx3Preference<Int> by lazy { GesturePreferences.swipeUp() }
    override fun getSwipeUpSetting(): Rx3Preference<Int> = swipeUpSetting

    /**
     * This is computed on each read. BottomNavFragment reads it only when it first adds the
     * backstack fragment.
     */
    val rootConfig: NavigationEntry
        get() = if (advancedSettings) advancedSettingsStack else settingsStack

    override fun applyGestures(context: Context, host: ContextProvider, binder: GestureBinder) {
        // No key or value is given, so all gestures are applied rather than one changed gesture.
        GestureController.GestureHelper.applyGesturesFull(this, context, host, binder, null, null)
    }

    override fun isRunning(): Boolean
        = false

    companion object {
        val settingsStack =
            SettingsPage(listOf(R.xml.settings_simple), true).apply {
                arguments.putBoolean("bottomNav", true)
            }
        /**
         * These companion pages are single instances shared by every BottomNavState, and apply
         * sets bottomNav in their arguments once. On SDK 33 and up, the advanced list uses the
         * notifications sheet; below that, it uses the notifications buttons sheet.
         */
        val advancedSettingsStack =
            AdvancedSettingsPage(
                listOf(
                    R.xml.settings_advanced_general,
                    R.xml.settings_advanced_scanner,
                    R.xml.settings_advanced_library,
                    R.xml.settings_advanced_ui,
                    R.xml.settings_advanced_now_playing,
                    R.xml.settings_advanced_artwork,
                    R.xml.settings_advanced_audio,
                    R.xml.settings_advanced_bookmarks,
                    R.xml.settings_advanced_browser,
                    if (CommonUtils.isAtLeastSdk(33)) R.xml.settings_advanced_notifications else R.xml
                        .settings_advanced_notifications_buttons,
                    R.xml.settings_advanced_media_controls,
                    R.xml.settings_advanced_fentebex,
                    R.xml.settings_advanced_backup,
                    R.xml.settings_version,
                ),
                true,
            ).apply {
                arguments.putBoolean("bottomNav", true)
            }

        private const val BACKSTACK_ID_LIBRARY = "library"
        private const val BACKSTACK_ID_QUEUE = "queue"
        private const val BACKSTACK_ID_SEARCH = "search"
        private const val BACKSTACK_ID_EFFECTS = "effects"
        private const val BACKSTACK_ID_SETTINGS = "settings"
        /**
         * This is public because the fragment uses it as both the fragment tag and the host id;
         * the other five ids are private.
         */
        const val BACKSTACK_ID_MULTI = "bottomNav_multiBackstack"
    }
}
