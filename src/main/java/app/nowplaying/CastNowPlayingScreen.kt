package app.nowplaying

import app.support.lazySetting
import com.google.android.gms.cast.framework.CastContext
import app.bookmark.settings.FileFilter2
import app.gesture.GestureActionState
import app.gesture.GestureDefinitionProvider
import app.dispatch4.SeekBarState
import app.menu2.SelectionSource
import app.cast.CastContextProvider
import app.callback3.IntProvider
import preferences.BooleanPreference
import app.widget.SettingSupplier
import app.widget.Widget4x1Settings
import app.widget.Widget4x2Settings
import app.widget.Widget4x4Settings
import app.widget.WidgetResize4x1Settings
import app.player.PreferenceSupplier as PlayerPreferenceSupplier
import app.callbacks.DspDefaultsSupplier
import app.callbacks.PlayerDefaultsSupplier
import app.callbacks2.PlayerSettingsSupplier
import com.frybits.rx.preferences.rx3.Rx3Preference
import org.greenrobot.eventbus.EventBus

open class CastNowPlayingScreen(presenter: NowPlayingPresenter) : NowPlayingBase(presenter), GestureDefinitionProvider, CastContextProvider,
    IntProvider {
    private val playerSettingsPref by lazy(PlayerSettingsSupplier(2))
    private val settingPref by lazy(SettingSupplier(4))
    private val playerPref by lazy(PlayerPreferenceSupplier(5))
    private val widget4x1Pref by lazy(Widget4x1Settings(2))
    private val widget4x2Pref by lazy(Widget4x2Settings(2))
    private val widget4x4Pref by lazy(Widget4x4Settings(1))
    private val widgetResize4x1Pref by lazy(WidgetResize4x1Settings(1))
    private val buttonItems by lazy(PlayerDefaultsSupplier(4))
    private val hiddenButtonNames: Rx3Preference<Set<String?>> by lazySetting(DspDefaultsSupplier(4))
    var buttonSelection: List<SelectionSource> = emptyList()
    final override var castContext: CastContext? = null
    val castAction = GestureActionState(null)
    /**
     * The seek bar starts at position -1 instead of 0.
     */
    val seekBarState = SeekBarState().apply { position = -1 }

    final override val showTimeRemaining: Boolean by BooleanPreference("nowPlaying_showTimeRemaining", false)
    final override fun getDefaultValue(): Int = 2132082693
    override fun getSecondValue(): Int = 2132082694
    override fun getFirstValue(): Int?
        = null
    override fun getPriority(): Int
        = 0
    /**
     * Read once, at construction, from the sticky FileFilter2 event. It is false when no such
     * event has been posted, and later events do not change it.
     */
    var isRunning: Boolean = EventBus.getDefault().getStickyEvent(FileFilter2::class.java)?._pending ?: false
        private set

    final override fun getDefinition(): GestureActionState = castAction

    /**
     * Stored names are parsed as integers. Null and non-numeric entries are dropped silently, and
     * a new set is built on each access.
     */
    val hiddenButtonIds: Set<Int>
        get() = hiddenButtonNames.value.mapNotNull { it?.toIntOrNull() }.toSet()
}
