/*
 * Holds the mini player's screen configuration for its controller: fixed state objects, transition
 * resource ids, the metadata text preference and six gesture preferences. The state objects are
 * created once per settings object, so whoever changes a returned state object changes it for
 * every reader. The gesture getters hand those preferences to the controller's subscriptions.
 * applyGestures forwards to the shared gesture helper with this object as the settings.
 */
package app.miniplayer

import app.callbacks.DspDefaultsSupplier
import app.callbacks.NowPlayingDefaultsSupplier
import app.callbacks.PlayerDefaultsSupplier
import app.callback3.IntProvider
import app.folderbrowser.DefaultPrefsFirst
import app.folderbrowser.DefaultPrefsSecond
import app.folderbrowser.DefaultPrefsThird
import app.gesture.GestureActionState
import app.gesture.GestureBinder
import app.media.controls.MediaButtonState
import app.container.ContainerBehaviorState
import app.container.ViewStateOwner
import app.playinginfo.PlayingInfoState
import app.player3.ContextProvider
import app.player3.GestureController
import app.ui.preferences.StringPreferenceDelegate as PreferenceDelegate
import app.support.CommonUtils
import com.frybits.rx.preferences.rx3.Rx3Preference
import prirelor.gmmp.R
import android.content.Context

class MiniPlayerSettings(controller: MiniPlayerController) : ViewStateOwner, GestureController, IntProvider {
    /**
     * Tied to the same play/pause button id that BaseMiniPlayerFragment binds its play/pause
     * button to.
     */
    private val mediaButtonState = MediaButtonState(R.id.mediaButtonPlayPause)

    private val gestureActionState = GestureActionState()

    private val playingInfoState = PlayingInfoState()

    /**
     * fragmentTag must stay "Container" to match the tag the fragment gives its child.
     */
    private val containerState = ContainerBehaviorState().apply {
        fragmentTag = "Container"
    }

    /**
     * Stored under the key miniPlayer_metadataModel and read through getInfoTextSetting.
     */
    private val miniPlayerMetadataModel: Rx3Preference<String> by PreferenceDelegate(controller, "miniPlayer_metadataModel", "", "")

    /**
     * Each gesture preference is wrapped by CommonUtils.newLazyState around its own defaults
     * supplier, and the getters read .value on every call.
     */
    private val tapDoublePreference = CommonUtils.newLazyState(PlayerDefaultsSupplier(7))

    private val swipeLeftPreference = CommonUtils.newLazyState(DspDefaultsSupplier(8))

    private val swipeRightPreference = CommonUtils.newLazyState(NowPlayingDefaultsSupplier(8))

    private val swipeUpPreference = CommonUtils.newLazyState(DefaultPrefsFirst(6))

    private val swipeDownPreference = CommonUtils.newLazyState(DefaultPrefsSecond(6))

    private val longPressPreference = CommonUtils.newLazyState(DefaultPrefsThird(8))

    private val priority = 1

    private val sharedTransitionRes = R.transition.shared_element_move

    private val enterTransitionRes = R.transition.miniplayer_enter

    private val exitTransitionRes = R.transition.miniplayer_exit

    override fun isRunning(): Boolean {
        return false
    }

    /**
     * The IntProvider values are the screen's transitions (BasePresenter.buildSnapshot): first the
     * shared element transition, default the enter and second the exit transition.
     */
    override fun getFirstValue(): Int {
        return sharedTransitionRes
    }

    override fun getConfig(): MediaButtonState {
        return mediaButtonState
    }

    override fun getTapDoubleSetting(): Rx3Preference<Int> {
        // The cast is unchecked in its type argument: at runtime only Rx3Preference is checked and
        // Int is erased. The same holds for the other gesture getters.
        return tapDoublePreference.value as Rx3Preference<Int>
    }

    override fun getLongPressSetting(): Rx3Preference<Int> {
        return longPressPreference.value as Rx3Preference<Int>
    }

    override fun getPriority(): Int {
        return priority
    }

    override fun getDefinition(): GestureActionState {
        return gestureActionState
    }

    override fun getDefaultValue(): Int {
        return enterTransitionRes
    }

    override fun getInfoTextSetting(): Rx3Preference<String> {
        return miniPlayerMetadataModel
    }

    override fun getSecondValue(): Int {
        return exitTransitionRes
    }

    override fun getInfo(): PlayingInfoState {
        return playingInfoState
    }

    override fun getViewState(): ContainerBehaviorState {
        return containerState
    }

    override fun getSwipeUpSetting(): Rx3Preference<Int> {
        return swipeUpPreference.value as Rx3Preference<Int>
    }

    override fun getSwipeDownSetting(): Rx3Preference<Int> {
        return swipeDownPreference.value as Rx3Preference<Int>
    }

    override fun getSwipeLeftSetting(): Rx3Preference<Int> {
        return swipeLeftPreference.value as Rx3Preference<Int>
    }

    override fun getSwipeRightSetting(): Rx3Preference<Int> {
        return swipeRightPreference.value as Rx3Preference<Int>
    }

    override fun applyGestures (p1 : Context,
                 p3 : ContextProvider,
                 p2 : GestureBinder) {
        // The last two arguments are null here, whereas QueueRemovalAction passes a key and the
        // changed value.
        GestureController.GestureHelper.applyGesturesFull(this, p1, p3, p2, null, null)
    }
}
