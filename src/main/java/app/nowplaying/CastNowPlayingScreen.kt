/*
 * Builds the now playing screen's cast-aware model on top of NowPlayingBase. It holds a set of Int
 * and Boolean settings read through lazySetting, the gesture action state, and the cast context
 * with a stream of its cast states. The cast context is set from outside. It is read by
 * getCastContext and again each time castActionFlow is subscribed to. The class also answers
 * IntProvider with the enter and exit transition resources, and answers PlayerState with the
 * stored time-remaining setting.
 */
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
import kotlin.reflect.KProperty
import io.reactivex.rxjava3.core.Observable
import com.google.android.gms.cast.framework.CastStateListener
import app.folderbrowser.DefaultPrefsFirst
import prirelor.gmmp.R

open class CastNowPlayingScreen(presenter: NowPlayingPresenter) : NowPlayingBase(presenter), GestureDefinitionProvider, CastContextProvider, models.PlayerState,
    IntProvider {
    val changeFlag: Rx3Preference<Boolean> by lazySetting(PlayerSettingsSupplier(2))
    val tapSinglePref: Rx3Preference<Int> by lazySetting(SettingSupplier(4))
    val tapDoublePref: Rx3Preference<Int> by lazySetting(PlayerPreferenceSupplier(5))
    val swipeLeftPref: Rx3Preference<Int> by lazySetting(Widget4x1Settings(2))
    val swipeRightPref: Rx3Preference<Int> by lazySetting(Widget4x2Settings(2))
    val swipeUpPref: Rx3Preference<Int> by lazySetting(Widget4x4Settings(1))
    val swipeDownPref: Rx3Preference<Int> by lazySetting(WidgetResize4x1Settings(1))
    val longPressPref: Rx3Preference<Int> by lazySetting(PlayerDefaultsSupplier(4))
    /**
     * Stored as strings; hiddenButtonIds turns them into ints.
     */
    val hiddenButtonNames: Rx3Preference<Set<String?>> by lazySetting(DspDefaultsSupplier(4))
    @JvmField var buttonItems: List<SelectionSource> = emptyList()
    /**
     * Set from outside and null until then. While it is null, castActionFlow emits nothing and
     * getCastContext returns null.
     */
    @JvmField var castContext: CastContext? = null
    val castAction = GestureActionState()
    val seekBarState = SeekBarState().apply { userProgress = -1 }

    @JvmField val showTimeRemaining = BooleanPreference("nowPlaying_showTimeRemaining", false)
    /**
     * The default value is the enter transition and the second value is the exit transition; the
     * first value is always null and the priority is always 0.
     */
    final override fun getDefaultValue(): Int = R.transition.now_playing_enter
    override fun getSecondValue(): Int = R.transition.now_playing_exit
    override fun getFirstValue(): Int?
        = null
    override fun getPriority(): Int
        = 0
    /**
     * Read once, at construction, from the sticky FileFilter2 event. It is false when no such
     * event has been posted; the presenter updates it on each track change.
     */
    var showTimeRemainingInitial: Boolean = EventBus.getDefault().getStickyEvent(FileFilter2::class.java)?.pending ?: false

    /**
     * Hands out the one castAction instance, so every caller shares its state.
     */
    final override fun getDefinition(): GestureActionState = castAction

    /**
     * Entries that are null or not a whole number are dropped, so {"3", "x", null} gives {3}; the
     * set is rebuilt from the stored value on each read.
     */
    val hiddenButtonIds: Set<Int>
        get() = hiddenButtonNames.value.mapNotNull { it?.toIntOrNull() }.toSet()

    final override fun getCastContext(): CastContext? = castContext

    /** The cast state (CastState numbers) while subscribed; nothing while no cast context is known. */
    val castActionFlow: Observable<Int>
        get() = Observable.create { emitter ->
            val context = castContext ?: return@create
            // Each cast state change is passed on as its number.
            val listener = CastStateListener { emitter.onNext(it) }
            context.addCastStateListener(listener)
            // Removing the listener on dispose stops it staying registered on the cast context
            // after the subscriber leaves. The context is read at subscription time, so a context
            // set later needs a new subscription.
            emitter.setCancellable { context.removeCastStateListener(listener) }
        }

    /** The now playing screen's dynamic colours setting. */
    val castStatePref: Rx3Preference<Boolean> by lazySetting(DefaultPrefsFirst(9))

    /** Whether the time label counts down (the stored "show time remaining" setting). */
    override fun isRunning(): Boolean = showTimeRemaining.getValue(delegatedProperties[0])

    companion object {
        /** The property handed to the setting delegates (they never read it). */
        @JvmField
        val delegatedProperties: Array<KProperty<Any?>> = arrayOf(CastNowPlayingScreen::showTimeRemainingInitial)
    }
}
