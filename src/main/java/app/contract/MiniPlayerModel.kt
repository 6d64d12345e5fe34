package app.contract

import android.content.Context
import app.callback3.TransitionStateProvider
import app.container.ContainerBehaviorState
import app.container.ViewStateOwner
import app.gesture.GestureBinder
import app.gesture.GestureView
import app.gesture.GestureActionState
import app.media.controls.MediaButtonState
import app.player3.DoubleTapSettingSupplier
import app.player3.GestureController
import app.playinginfo.PlayingInfoState
import app.prefs.PreferenceDelegate
import app.settings.SwipeDownSettingSupplier
import app.settings.SwipeRightSettingSupplier
import app.settings.SwipeUpSettingSupplier
import app.ui.preferences.SwipeLeftSettingSupplier
import app.widget.LongPressSettingSupplier
import com.frybits.rx.preferences.rx3.Rx3Preference
import prirelor.gmmp.R

class MiniPlayerModel(presenter: MiniPlayerPresenter) : ViewStateOwner,
  GestureBinder,
  TransitionStateProvider {
  override val info: PlayingInfoState = PlayingInfoState(null)
  override val config: MediaButtonState =
    MediaButtonState(R.id.mediaButtonPlayPause)
  override val viewState: ContainerBehaviorState =
    ContainerBehaviorState().apply {
      // This tag must stay equal to the "Container" tag MiniPlayerFragment uses when it adds its
      // child fragment.
      fragmentTag = "Container"
    }
  override val definition: GestureActionState =
    GestureActionState(null)
  override val miniPlayerMetadataModel: Rx3Preference<String> by
    PreferenceDelegate(presenter, "miniPlayer_metadataModel", "", "")

  /**
   * Each supplier is built on first access, so a gesture preference is created only when its
   * setting is first read.
   */
  private val stateA by lazy(DoubleTapSettingSupplier(5))
  private val stateB by lazy(SwipeLeftSettingSupplier(6))
  private val stateC by lazy(SwipeRightSettingSupplier(5))
  private val stateD by lazy(SwipeUpSettingSupplier(4))
  private val stateE by lazy(SwipeDownSettingSupplier(3))
  private val stateF by lazy(LongPressSettingSupplier(6))

  override val priority: Int = 1
  override val firstValue = 2132082692
  override val secondValue = 2132082688
  override val defaultValue = 2132082689

  /**
   * Each gesture getter returns its own distinct preference. Swapping any two would rebind one
   * gesture to another's setting.
   */
  override val swipeLeftSetting: Rx3Preference<Int>
    get() = stateB
  override val swipeRightSetting: Rx3Preference<Int>
    get() = stateC
  override val tapDoubleSetting: Rx3Preference<Int>
    get() = stateA
  override val swipeDownSetting: Rx3Preference<Int>
    get() = stateE
  /**
   * This model always reports not running.
   */
  override val isRunning: Boolean
    get() = false
  override val swipeUpSetting: Rx3Preference<Int>
    get() = stateD
  override val longPressSetting: Rx3Preference<Int>
    get() = stateF

  override fun bindGestures(context: Context, view: GestureView, controller: GestureController) {
    // This path always passes null for the last two arguments of updateGestureBinding.
    updateGestureBinding(context, view, controller, null, null)
  }
}
