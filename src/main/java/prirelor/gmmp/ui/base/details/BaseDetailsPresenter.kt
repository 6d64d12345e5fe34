/*
 * Presenter for the details screen that keeps one DetailsState shared by every behavior and event
 * handler it creates. The state is bound to settings at construction and view behaviors are
 * registered in onViewReady. onAttach attaches the bindings and routes six event streams from the
 * state to their handlers, each stream tied to the given lifecycle through AutoDispose.
 * pauseBehaviors removes the bindings before the base pause logic runs.
 */
package prirelor.gmmp.ui.base.details

import android.content.Context

import androidx.lifecycle.LifecycleOwner

import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider

import binding.ViewBindings

import detailsui.AttachHandler
import detailsui.DetailsState
import detailsui.DetailsView
import detailsui.ErrorHandler
import detailsui.PlaybackHandler
import detailsui.QueueHandler
import detailsui.SeekHandler
import detailsui.StopHandler
import detailsui.TrackHandler

import prirelor.gmmp.R
import prirelor.gmmp.ui.base.BaseContainerPresenter
import prirelor.gmmp.ui.shared.behavior.container.FragmentContainerBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.LifecycleBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.gesture.GestureBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.mediabutton.MediaButtonBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.playinginfo.PlayingInfoBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.transition.TransitionBehavior

import app.ui.base.PresenterViewModel as PresenterFactoryBase

import rx.FlowBuilder
import rx.FlowCollector

open class BaseDetailsPresenter(context: Context)
    : BaseContainerPresenter<DetailsView>(context) {

    /**
     * Built with this presenter, and this same instance is handed to every behavior and handler
     * below.
     */
    val containerState: DetailsState = DetailsState(this)

    init {
        // Start binding
        ViewBindings.bind(containerState, settingsHolder)
    }

    override val layoutId: Int = R.layout.frag_base_details

    /**
     * Registers four behaviors under the LifecycleBehavior key and one under the
     * FragmentContainerBehavior key, and adds nothing when the view is null.
     */
    override fun onViewReady() {
        view?.apply {
            addBehavior(LifecycleBehavior::class,
                    PlayingInfoBehavior(this@BaseDetailsPresenter.context, this@BaseDetailsPresenter, this, containerState))
            addBehavior(LifecycleBehavior::class,
                    MediaButtonBehavior(this, containerState))
            addBehavior(LifecycleBehavior::class,
                    GestureBehavior(this@BaseDetailsPresenter.context, this, containerState))
            addBehavior(FragmentContainerBehavior::class,
                    FragmentContainerBehavior(this@BaseDetailsPresenter, this, containerState))
            addBehavior(LifecycleBehavior::class,
                    TransitionBehavior(containerState))
        }
    }

    /**
     * Final, so subclasses keep this wiring. Bindings are attached first, then each stream is
     * collected only when a view exists, and each handler receives the state, this presenter and
     * that view.
     */
    final override fun onAttach(lifecycleOwner: LifecycleOwner) {
        // Attach handlers
        ViewBindings.attach(containerState, lifecycleOwner, AttachHandler(this@BaseDetailsPresenter))

        view?.let {
            // One scope from the owner's lifecycle is shared by all six subscriptions, so
            // AutoDispose ties them all to the same lifecycle.
            val scope = AndroidLifecycleScopeProvider.from(lifecycleOwner.lifecycle)

            with(containerState) {
                FlowCollector.collect(
                        FlowBuilder.autoDispose(playbackEvents(), scope), PlaybackHandler(this, this@BaseDetailsPresenter, it))

                FlowCollector.collect(
                        FlowBuilder.autoDispose(trackEvents(), scope), TrackHandler(this, this@BaseDetailsPresenter, it))

                FlowCollector.collect(
                        FlowBuilder.autoDispose(queueEvents(), scope), QueueHandler(this, this@BaseDetailsPresenter, it))

                FlowCollector.collect(
                        FlowBuilder.autoDispose(stopEvents(), scope), StopHandler(this, this@BaseDetailsPresenter, it))

                FlowCollector.collect(
                        FlowBuilder.autoDispose(seekEvents(), scope), SeekHandler(this, this@BaseDetailsPresenter, it))

                FlowCollector.collect(
                        FlowBuilder.autoDispose(errorEvents(), scope), ErrorHandler(this, this@BaseDetailsPresenter, it))
            }
        }
    }

    /**
     * Bindings to the context and view are removed before the base pause logic runs.
     */
    override fun pauseBehaviors() {
        // Detach handlers
        ViewBindings.unbind(containerState, context, view)

        super.pauseBehaviors()
    }

    class DetailsPresenterCreator : PresenterFactoryBase<BaseDetailsPresenter>()
}
