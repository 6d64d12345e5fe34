/*
 * Presents the mini player screen by pairing a MiniPlayerView with a MiniPlayerViewModel that the
 * presenter builds for itself. Construction hands the view model and settings holder to Bus. When
 * the view is ready, a fixed set of behaviors is added to it. On attach the view model is
 * registered on Bus and six update streams are each routed to their own handler, tied to the
 * lifecycle. Pausing unregisters from Bus, with the gesture behavior if one exists, before the
 * base class pauses its behaviors.
 */
package prirelor.gmmp.ui.base.miniplayer

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider
import app.ui.base.PresenterViewModel as PresenterFactoryBase
import events.FastScrollEvent
import prirelor.gmmp.R
import prirelor.gmmp.ui.base.BaseContainerPresenter
import prirelor.gmmp.ui.shared.behavior.container.FragmentContainerBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.LifecycleBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.gesture.GestureBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.mediabutton.MediaButtonBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.playinginfo.PlayingInfoBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.toolbar.ToolbarBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.transition.TransitionBehavior
import miniplayer.ArtUpdateHandler
import miniplayer.ColorUpdateHandler
import miniplayer.MetadataUpdateHandler
import miniplayer.MiniPlayerView
import miniplayer.MiniPlayerViewModel
import miniplayer.ProgressUpdateHandler
import miniplayer.SettingsUpdateHandler
import miniplayer.StateUpdateHandler
import miniplayer.ViewModelListener
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import reactive.autoDisposable
import reactive.safeSubscribe
import shared.Bus

open class BaseMiniPlayerPresenter(context: Context) :
    BaseContainerPresenter<MiniPlayerView>(context) {

    /**
     * Built at construction and shared with every behavior and update handler below, so they all
     * read and drive the same state.
     */
    val viewModel = MiniPlayerViewModel(this)

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so this block must
     * stay below viewModel or it would read it before it is assigned.
     */
    init {
        Bus.initialize(viewModel, getSettingsHolder())
    }

    /**
     * Final, so subclasses such as the split variant inflate the same layout and can only change
     * behaviors.
     */
    final override val layoutId = R.layout.frag_base_mini_player

    /**
     * Adds nothing if the view is null; subclasses that override this replace the whole set rather
     * than adding to it.
     */
    override fun onViewReady() {
        view?.let { view ->
            addBehavior(
                LifecycleBehavior::class,
                ToolbarBehavior(this, view)
            )
            addBehavior(
                LifecycleBehavior::class,
                PlayingInfoBehavior(context, this, view, viewModel)
            )
            addBehavior(
                LifecycleBehavior::class,
                MediaButtonBehavior(view, viewModel)
            )
            addBehavior(
                LifecycleBehavior::class,
                GestureBehavior(context, view, viewModel)
            )
            // Registered under its own key instead of LifecycleBehavior, so a lookup by
            // LifecycleBehavior will not find it.
            addBehavior(
                FragmentContainerBehavior::class,
                FragmentContainerBehavior(this, view, viewModel)
            )
            addBehavior(
                LifecycleBehavior::class,
                TransitionBehavior(viewModel)
            )
        }
    }

    /**
     * Final so every subclass gets the same Bus registration and stream wiring.
     */
    final override fun onAttach(lifecycleOwner: LifecycleOwner) {
        Bus.register(viewModel, lifecycleOwner, ViewModelListener(this))

        view?.let { view ->
            val provider = AndroidLifecycleScopeProvider.from(lifecycleOwner.lifecycle)
            viewModel
                .metadataUpdates()
                .autoDisposable(provider)
                .safeSubscribe(MetadataUpdateHandler(viewModel, this, view))
            viewModel
                .stateUpdates()
                .autoDisposable(provider)
                .safeSubscribe(StateUpdateHandler(viewModel, this, view))
            viewModel
                .progressUpdates()
                .autoDisposable(provider)
                .safeSubscribe(ProgressUpdateHandler(viewModel, this, view))
            viewModel
                .artUpdates()
                .autoDisposable(provider)
                .safeSubscribe(ArtUpdateHandler(viewModel, this, view))
            viewModel
                .colorUpdates()
                .autoDisposable(provider)
                .safeSubscribe(ColorUpdateHandler(viewModel, this, view))
            viewModel
                .settingsUpdates()
                .autoDisposable(provider)
                .safeSubscribe(SettingsUpdateHandler(viewModel, this, view))
        }
    }

    /**
     * EventBus calls this by reflection on the main thread, hence the unused suppression.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Suppress("unused")
    fun onEvent(fastScrollEvent: FastScrollEvent) {
        if (fastScrollEvent.value) {
            // A null view also fails this check, because null == false is false, so no scroll
            // happens without a view.
            if (view?.isDetached == false) {
                view?.scrollToTop()
            }
        }
    }

    override fun pauseBehaviors() {
        val view = view

        // Nullable cast: when no GestureBehavior was added, null is passed on to Bus.unregister.
        val gestureBehavior = findBehavior(
            LifecycleBehavior::class,
            GestureBehavior::class
        ) as GestureBehavior?
        Bus.unregister(viewModel, context, view, gestureBehavior)

        // Runs after unregistering, so Bus is detached before the behaviors pause.
        super.pauseBehaviors()
    }

    class Factory : PresenterFactoryBase<BaseMiniPlayerPresenter>()
}
