/*
 * Presenter for a bottom navigation screen that keeps several backstacks in one child fragment and
 * binds swipe, tap and long-press gestures to the view. A single BottomNavState is created with
 * the presenter and shared with the gesture helpers and the three components registered in
 * onViewSet. onCreate applies all gestures once, then reapplies them whenever one of the six
 * gesture preferences changes, until ON_DESTROY. pauseObservers adds the BackstackFragment the
 * first time, and the later methods find that fragment in nestedContainer to route key events and
 * to switch or reset stacks.
 */
package app.bottomnav2


import prirelor.gmmp.R
import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import app.backstack2.BackstackFragment
import app.gesture.GestureBinder
import app.helpers.ObservableUtils
import app.helpers.LiveDataFlows as RxPreferenceUtils
import app.player3.applyGesturesFull
import app.player3.observeGestures
import app.player3.setupGestures
import app.functions.ActionCallback
import io.reactivex.rxjava3.internal.functions.Functions
import app.media.controls.MediaSessionPresenter
import app.nav.screens.AdvancedSettingsPage
import app.nav.screens.NowPlayingPage
import app.nav.screens.SettingsPage
import app.navigation.Navigator
import app.playinginfo.PlayingInfoPresenter
import app.ui.base.BasePresenter
import app.ui.base.PresenterViewModel
import app.viewmodel.BaseAdViewModel as PresenterComponent
import autodispose2.AutoDispose.autoDisposable
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

/** Bottom navigation with multiple backstacks. */
class BottomNavFragment(
  context: Context,
  val arguments: Bundle
) : BasePresenter<FragmentHost>(context) {
  /**
   * The fragment passes itself so the state's preference delegate is bound to it; the state then
   * keeps the selected stack and the settings root for this screen.
   */
  val state = BottomNavState(fragment = this)
  override val layoutResId: Int get() = R.layout.main_bottom2

  init {
    // This runs at construction, so it comes before any of this presenter's callbacks.
    state.setupGestures(getAppSettings())
  }

  override fun onViewSet() {
    view?.let {
      // All three components are registered under the PresenterComponent key, and the
      // GestureBinder is later found by that key and its class. Nothing is registered if the view
      // is null here.
      registerItem(PresenterComponent::class, PlayingInfoPresenter(context, this, it, state))
      registerItem(PresenterComponent::class, MediaSessionPresenter(it, state))
      registerItem(PresenterComponent::class, GestureBinder(context, it, state))
    }
  }

  override fun onCreate(owner: LifecycleOwner) {
    super.onCreate(owner)
    state.observeGestures(owner, ActionCallback { refreshPlayerState() })
    view?.let { v ->
      // All six gestures are loaded first: a single gesture's change reads the other five.
      state.applyGesturesFull(context, v, null, null, null)
      // All six subscriptions share this scope and end at the ON_DESTROY of the owner passed in.
      val scopeProvider = AndroidLifecycleScopeProvider.from(owner.lifecycle, Lifecycle.Event.ON_DESTROY)
      // Each callback passes its own preference key and the new value, so only the changed gesture
      // is named. The value is cast to Int because every gesture setting is an Rx3Preference<Int>.
      ObservableUtils.subscribeWith(
        RxPreferenceUtils.observe(state.getSwipeLeftSetting(), scopeProvider)
      ) { state.applyGesturesFull(context, v, findHandler(PresenterComponent::class, GestureBinder::class), "swipe_left_1", it as Int) }
      ObservableUtils.subscribeWith(
        RxPreferenceUtils.observe(state.getSwipeDownSetting(), scopeProvider)
      ) { state.applyGesturesFull(context, v, findHandler(PresenterComponent::class, GestureBinder::class), "swipe_down_1", it as Int) }
      ObservableUtils.subscribeWith(
        RxPreferenceUtils.observe(state.getTapDoubleSetting(), scopeProvider)
      ) { state.applyGesturesFull(context, v, findHandler(PresenterComponent::class, GestureBinder::class), "tap_double_1", it as Int) }
      ObservableUtils.subscribeWith(
        RxPreferenceUtils.observe(state.getLongPressSetting(), scopeProvider)
      ) { state.applyGesturesFull(context, v, findHandler(PresenterComponent::class, GestureBinder::class), "long_press_1", it as Int) }
      ObservableUtils.subscribeWith(
        RxPreferenceUtils.observe(state.getSwipeUpSetting(), scopeProvider)
      ) { state.applyGesturesFull(context, v, findHandler(PresenterComponent::class, GestureBinder::class), "swipe_up_1", it as Int) }
      ObservableUtils.subscribeWith(
        RxPreferenceUtils.observe(state.getSwipeRightSetting(), scopeProvider)
      ) { state.applyGesturesFull(context, v, findHandler(PresenterComponent::class, GestureBinder::class), "swipe_right_1", it as Int) }
    }
  }

  override fun pauseObservers() {
    val gestureBinder =
      findHandler(PresenterComponent::class, GestureBinder::class) as GestureBinder
    // The gestures are applied again with the registered binder and with no key or value before
    // the observers are paused.
    state.applyGesturesFull(context, view, gestureBinder, null, null)
    super.pauseObservers()

    val existingFragment =
      view?.childManager?.findFragmentByTag(BottomNavState.BACKSTACK_ID_MULTI)
    // The backstack host is only added once; it is restored by the fragment manager afterwards.
    if (existingFragment == null) {
      val backstackFragment = BackstackFragment()
      val args = Bundle()
      args.putStringArray("backstackHostIds", state.backstackHostIds)
      args.putString("backstackHostId", BottomNavState.BACKSTACK_ID_MULTI)

      // The root settings page is stored under a key that matches its type. When
      // settings_useAdvanced is true, rootConfig is the advanced page and goes under
      // advancedSettingsKey.
      if (state.rootConfig is AdvancedSettingsPage) {
        args.putParcelable("advancedSettingsKey", state.rootConfig)
      } else if (state.rootConfig is SettingsPage) {
        args.putParcelable("settingsKey", state.rootConfig)
      }

      backstackFragment.arguments = args
      view?.childManager?.let {
        it.beginTransaction()
          .add(R.id.nestedContainer, backstackFragment, BottomNavState.BACKSTACK_ID_MULTI)
          .commit()
      }

      // Opens the now playing screen when started with bottomNavStart = 1.
      val startScreen =
        if (arguments.getInt("bottomNavStart", 0) == 1) NowPlayingPage() else null
      // If there is no lifecycle owner, nothing is navigated even when bottomNavStart is 1.
      // Otherwise the subscription is disposed with the owner, and errors go to ON_ERROR_MISSING.
      val scopeProvider = lifecycleOwner?.let { AndroidLifecycleScopeProvider.from(it.lifecycle) }
      if (startScreen != null && scopeProvider != null) {
        Navigator.navigateTo(startScreen)
          .observeOn(AndroidSchedulers.mainThread())
          .to(autoDisposable(scopeProvider))
          .subscribe(Functions.emptyConsumer(), Functions.ON_ERROR_MISSING)
      }
    }
  }

  /**
   * This returns null when there is no view or when the container holds a fragment of another
   * type.
   */
  fun findNavFragment() =
    view?.childManager?.findFragmentById(R.id.nestedContainer) as? BackstackFragment

  fun navigateToFirstStack() {
    // Each missing link in the chain returns silently. The stack is only reset when it holds more
    // than its root: a history of 3 jumps back to the root, while a history of 1 is left as it is.
    val backstackPresenter = findNavFragment()?.presenter ?: return
    val backstack = backstackPresenter.backstack ?: return
    val stackId = backstack.selectedStack ?: return
    val stack = backstack.stacks[stackId] ?: return
    if (stack.getHistory<Any>().size > 1) {
      stack.jumpToRoot()
    }
  }

  override fun dispatchKeyEvent(keyCode: Int, event: KeyEvent): Boolean {
    // This returns false when no backstack fragment exists, so the key is not consumed.
    return findNavFragment()?.handleKeyDown(keyCode, event) ?: false
  }

  fun setActiveStack(stack: String) {
    // The state is updated before the lookup, so a choice made before the backstack fragment
    // exists is still kept. An unknown id throws only once that fragment exists. The host is
    // reattached only when the selection actually changes.
    state.selectedStack = stack
    val backstackPresenter = findNavFragment()?.presenter ?: return
    backstackPresenter.backstack?.apply {
      if (!stacks.containsKey(stack)) {
        throw IllegalArgumentException("You cannot specify a stack [$stack] that does not exist!")
      }
      if (selectedStack != stack) {
        selectedStack = stack
        attachHost(stateChanger)
      }
    }
  }

  class Factory : PresenterViewModel<BottomNavFragment>()
}
