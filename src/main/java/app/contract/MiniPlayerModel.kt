/*
 * Collects the mini player's shared state objects, its transition ids and its gesture settings in
 * one object that the presenter and its behaviours read. The state objects are built with the
 * model. Each gesture preference is made by its supplier only on first read, and its getter
 * returns it as an Int preference. applyGestures hands the work to applyGesturesFull with the last
 * two arguments null.
 */
package app.contract

import android.content.Context
import app.callback3.IntProvider as TransitionStateProvider
import app.container.ContainerBehaviorState
import app.container.ViewStateOwner
import app.gesture.GestureBinder as GestureHandler
import app.player3.ContextProvider as GestureView
import app.gesture.GestureActionState
import app.media.controls.MediaButtonState
import app.callbacks.NowPlayingDefaultsSupplier as DoubleTapSettingSupplier
import app.player3.GestureController as GestureBinder
import app.playinginfo.PlayingInfoState
import app.ui.preferences.StringPreferenceDelegate as PreferenceDelegate
import app.callbacks2.PlayerSettingsSupplier as SwipeDownSettingSupplier
import app.callbacks2.SettingsSupplier as SwipeRightSettingSupplier
import app.callbacks2.UiSettingsSupplier as SwipeUpSettingSupplier
import app.ui.preferences.PreferenceSupplier as SwipeLeftSettingSupplier
import app.widget.SettingSupplier as LongPressSettingSupplier
import com.frybits.rx.preferences.rx3.Rx3Preference
import app.player3.applyGesturesFull
import prirelor.gmmp.R

class MiniPlayerModel(presenter: MiniPlayerPresenter) : ViewStateOwner,
  GestureBinder,
  TransitionStateProvider {
  private val info: PlayingInfoState = PlayingInfoState()
  override fun getInfo() = info
  override fun getConfig(): MediaButtonState = config
  /**
   * Tied to the play/pause button id that MiniPlayerFragment also binds. The initialiser runs
   * during construction, so the getter above sees it once the model exists.
   */
  private val config: MediaButtonState =
    MediaButtonState(R.id.mediaButtonPlayPause)
  override fun getViewState(): ContainerBehaviorState = viewState
  private val viewState: ContainerBehaviorState =
    ContainerBehaviorState().apply {
      // The same tag that MiniPlayerFragment uses when it adds its child fragment.
      fragmentTag = "Container"
    }
  override fun getDefinition(): GestureActionState = definition
  private val definition: GestureActionState =
    GestureActionState()
  override fun getInfoTextSetting(): Rx3Preference<String> = miniPlayerMetadataModel
  /**
   * Built through the presenter passed to the constructor and stored under the key
   * miniPlayer_metadataModel.
   */
  private val miniPlayerMetadataModel: Rx3Preference<String> by
    PreferenceDelegate(presenter, "miniPlayer_metadataModel", "", "")

  /**
   * Each supplier runs once, on the first call to its gesture getter, so none of these preferences
   * exists until then.
   */
  private val stateA by lazy(DoubleTapSettingSupplier(5))
  private val stateB by lazy(SwipeLeftSettingSupplier(6))
  private val stateC by lazy(SwipeRightSettingSupplier(5))
  private val stateD by lazy(SwipeUpSettingSupplier(4))
  private val stateE by lazy(SwipeDownSettingSupplier(3))
  private val stateF by lazy(LongPressSettingSupplier(6))

  override fun getPriority(): Int = 1
  override fun getFirstValue(): Int = R.transition.shared_element_move
  override fun getSecondValue(): Int = R.transition.miniplayer_exit
  override fun getDefaultValue(): Int = R.transition.miniplayer_enter

  override fun getSwipeLeftSetting(): Rx3Preference<Int>
    = stateB as Rx3Preference<Int>
  override fun getSwipeRightSetting(): Rx3Preference<Int>
    = stateC as Rx3Preference<Int>
  override fun getTapDoubleSetting(): Rx3Preference<Int>
    = stateA as Rx3Preference<Int>
  override fun getSwipeDownSetting(): Rx3Preference<Int>
    = stateE as Rx3Preference<Int>
  override fun isRunning(): Boolean
    = false
  override fun getSwipeUpSetting(): Rx3Preference<Int>
    = stateD as Rx3Preference<Int>
  override fun getLongPressSetting(): Rx3Preference<Int>
    = stateF as Rx3Preference<Int>

  /**
   * MiniPlayerPresenter.pauseObservers calls this with a null controller.
   */
  override fun applyGestures(context: Context, view: GestureView?, controller: GestureHandler?) {
    applyGesturesFull(context, view, controller, null, null)
  }
}
