package app.player.ui

import android.content.Context
import prirelor.gmmp.R
import app.callback3.IntProvider
import app.gesture.GestureActionState
import app.preferences.ViewModePreference
import app.preferences.ViewModeStateHolder
import app.gesture.GestureBinder
import app.media.controls.MediaButtonState
import app.player3.ContextProvider
import app.player3.GestureController
import app.player3.GesturePreferences
import app.playinginfo.PlayingInfoState
import app.ui.preferences.StringPreferenceDelegate
import app.widgets.ListItem
import com.frybits.rx.preferences.rx3.Rx3Preference
import data.model.QueueItem
import io.reactivex.rxjava3.subjects.BehaviorSubject

/**
 * State the queue presenter keeps across views: the queue rows, the current position and
 * details, and the metadata lines the queue rows show per display key. The queue screen carries
 * the mini player bar, so its gestures, play/pause button and info text are the mini player's
 * settings (GestureController).
 */
class QueueState : queue.QueueViewModel(), GestureController, IntProvider, ViewModeStateHolder {
    /** Rows of the queue, in queue order. */
    @JvmField var items: List<QueueItem> = emptyList()

    /** Progress of the queue as the view shows it; null until the first update. */
    @JvmField var queueDetails: QueueDetails? = null

    /** 1-based position of the current track in the queue. */
    private val queuePosition: BehaviorSubject<Int> = BehaviorSubject.createDefault(0)

    fun getQueuePosition(): BehaviorSubject<Int> = queuePosition

    override fun getCurrentPosition(): BehaviorSubject<Int> = queuePosition

    /** True while the metadata lines come from the user's own metadata rather than the default. */
    @JvmField var metadataDirty: Boolean = false

    /** Metadata lines of a row, by display key. */
    @JvmField val linesByKey: HashMap<String, List<ListItem>> = HashMap()

    /** The user's metadata lines of the rows, as the queue's metadata menu stores them; empty for the default lines. */
    val metadataModel: Rx3Preference<String> by StringPreferenceDelegate(this, "queueState_metadataModel", "", "")

    /** The display key whose lines are in use. */
    @JvmField val keyState: KeyState = KeyState()

    class KeyState {
        private val current: BehaviorSubject<String> = BehaviorSubject.createDefault(DEFAULT_KEY)

        fun currentValueState(): BehaviorSubject<String> = current
    }

    /** The queue rows' view mode (list by default) and grid size. */
    override val viewModeState = ViewModePreference(1, 1, "queueState_viewMode", "queueState_viewGridSize")

    private val playingInfo = PlayingInfoState()
    private val buttons = MediaButtonState(R.id.media_button_play_pause)
    private val gestures = GestureActionState()
    private val infoText: Rx3Preference<String> by StringPreferenceDelegate(this, "miniPlayer_metadataModel", "", "")

    /** Each gesture preference is created on first access. */
    val swipeLeft: Rx3Preference<Int> by lazy { GesturePreferences.swipeLeft() }
    val swipeRight: Rx3Preference<Int> by lazy { GesturePreferences.swipeRight() }
    val swipeDown: Rx3Preference<Int> by lazy { GesturePreferences.swipeDown() }
    val swipeUp: Rx3Preference<Int> by lazy { GesturePreferences.swipeUp() }
    val doubleTap: Rx3Preference<Int> by lazy { GesturePreferences.tapDouble() }
    val longPress: Rx3Preference<Int> by lazy { GesturePreferences.longPress() }

    override fun getInfo(): PlayingInfoState = playingInfo

    /** The queue screen shows no running indicator. */
    override fun isRunning(): Boolean = false

    override fun getConfig(): MediaButtonState = buttons

    override fun getDefinition(): GestureActionState = gestures

    override fun getSwipeLeftSetting(): Rx3Preference<Int> = swipeLeft

    override fun getSwipeRightSetting(): Rx3Preference<Int> = swipeRight

    override fun getSwipeDownSetting(): Rx3Preference<Int> = swipeDown

    override fun getSwipeUpSetting(): Rx3Preference<Int> = swipeUp

    override fun getLongPressSetting(): Rx3Preference<Int> = longPress

    override fun getTapDoubleSetting(): Rx3Preference<Int> = doubleTap

    override fun getInfoTextSetting(): Rx3Preference<String> = infoText

    override fun applyGestures(context: Context, provider: ContextProvider?, binder: GestureBinder?) {
        // All six gestures are read again; no single key changed.
        GestureController.GestureHelper.applyGesturesFull(this, context, provider, binder, null, null)
    }

    companion object {
        const val DEFAULT_KEY = "queue"
    }
}
