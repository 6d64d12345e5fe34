package prirelor.gmmp.ui.shared.behavior.lifecycle.mediabutton

import autodispose2.AutoDispose
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider
import fd.MediaButtonPresenter
import fd.MediaButtonState
import prirelor.gmmp.ui.shared.behavior.lifecycle.LifecycleBehavior
import k9.EventBusSubscriber
import org.greenrobot.eventbus.ThreadMode
import app.event.SeekPosition as PlayStateEvent
import y8.subscribeNext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Handles events for the media buttons of a [MediaButtonPresenter].
 */
class MediaButtonBehavior(
    private val presenter: MediaButtonPresenter,
    private val state: MediaButtonState
) : LifecycleBehavior(), EventBusSubscriber {

  /**
   * Associate the actions for each of the buttons in state.
   */
  private fun updateButtonActions() {
    val data = state.data()
    // A null button map leaves every binding as it is.
    data.buttons?.forEach { (buttonId, buttonAction) ->
      if (buttonId == data.activeButtonId) {
        // The active button is attached with the current play state.
        presenter.attachAction(PlayStateEvent.getPosition(), buttonAction)
      } else {
        // Buttons other than the active one lose their action, so only the active button follows
        // the play state.
        presenter.unbindAction(buttonAction)
      }
    }
  }

  /**
   * Push the current play state to the presenter when it changed.
   */
  private fun syncPlaybackState() {
    val actionStateId = PlayStateEvent.getPosition()

    // The id is stored and pushed only when it changed, so repeated events with the same id do not
    // update the presenter.
    if (actionStateId != state.data().playStateId) {
      state.data().playStateId = actionStateId
      presenter.updatePlayState(actionStateId)
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onEvent(@Suppress("UNUSED_PARAMETER") playStateEvent: PlayStateEvent) {
    // Events outside start..pause are dropped, and onStart resyncs anything missed.
    if (isActive()) {
      syncPlaybackState()
    }
  }

  override fun onResume(lifecycleOwner: LifecycleOwner) {
    // The matching unregister is in onDestroy.
    if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)

    // Handle user events from the presenter.
    presenter.singleClickIds()
        .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycleOwner, Lifecycle.Event.ON_PAUSE)))
        .subscribeNext { id ->
          state.data().buttons?.get(id)?.takeIf { it.enabled }?.singleClick?.execute()
        }

    // Both click streams stay subscribed until ON_PAUSE of this owner.
    presenter.longClickIds()
        .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycleOwner, Lifecycle.Event.ON_PAUSE)))
        .subscribeNext { id ->
          state.data().buttons?.get(id)?.takeIf { it.enabled }?.longClick?.execute()
        }
  }

  override fun onStart(lifecycleOwner: LifecycleOwner) {
    // Picks up play state changes that happened while inactive.
    syncPlaybackState()
  }

  override fun onStop(lifecycleOwner: LifecycleOwner) {
    presenter.release()
  }

  override fun onDestroy(lifecycleOwner: LifecycleOwner) {
    EventBus.getDefault().unregister(this)
  }

  override fun setupActions() {
    updateButtonActions()
  }
}
