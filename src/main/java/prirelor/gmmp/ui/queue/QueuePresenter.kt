/*
 * Drives the queue screen. Its state is bound to the settings holder at construction and unbound
 * when behaviors pause. Once the view is ready it registers menu, drag-and-drop, filter, toolbar,
 * playback, gesture, context menu and transition behaviors. On attach it subscribes handlers to
 * the state's item, index, shuffle, repeat, track and error streams for the life of the lifecycle
 * owner.
 */
package prirelor.gmmp.ui.queue

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider
import contextmenu.ContextMenuBehavior
import filter.FilterBehavior
import prirelor.gmmp.R
import prirelor.gmmp.ui.queue.base.QueueBasePresenter
import prirelor.gmmp.ui.shared.behavior.lifecycle.LifecycleBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.gesture.GestureBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.mediabutton.MediaButtonBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.playinginfo.PlayingInfoBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.recycler.dnd.RecyclerDnDBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.toolbar.ToolbarBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.transition.TransitionBehavior
import help.HelpBehavior
import pd.FilterMetadataKey
import pd.MenuBehavior
import app.ui.base.PresenterViewModel as PresenterFactoryBase
import queue.CurrentIndexHandler
import queue.ErrorHandler
import queue.ItemsHandler
import queue.QueueMenuBehavior
import queue.QueueObserver
import queue.QueueScreen
import queue.RepeatHandler
import queue.ShuffleHandler
import queue.TrackHandler
import queueview.QueueView
import select.MetadataSelectBehavior
import sorting.SortHelper
import util.collect
import util.scoped
import viewmode.ViewModeBehavior

open class QueuePresenter(context: Context) : QueueBasePresenter<QueueView>(context)
{
	override val layoutId get() = R.layout.frag_queue

	init
	{
		state.bind(settingsHolder)
	}

	/**
	 * Behaviors are added only when the view is a QueueScreen, but updateMetadataLoader runs
	 * either way.
	 */
	override fun onViewReady()
	{
		(view as? QueueScreen)
			?.also { view ->
				addBehavior(MenuBehavior::class,
			                ViewModeBehavior(R.menu.menu_gm_shared_view_mode_handle, state))

				addBehavior(MenuBehavior::class,
			                QueueMenuBehavior(::saveTo, ::onRemoveDuplicatesSelected))

				addBehavior(MenuBehavior::class,
			                MetadataSelectBehavior(SortHelper.defaultSettings()))

				addBehavior(MenuBehavior::class,
			                HelpBehavior(context, "https://docs.example/p/help-queue.html", true))

				addBehavior(LifecycleBehavior::class, RecyclerDnDBehavior(context, view, state, this))

				addBehavior(FilterMetadataKey::class, FilterBehavior(view, state))

				addBehavior(LifecycleBehavior::class, ToolbarBehavior(this, view))

				addBehavior(LifecycleBehavior::class, PlayingInfoBehavior(context, this, view, state))

				addBehavior(LifecycleBehavior::class, MediaButtonBehavior(view, state))

				addBehavior(LifecycleBehavior::class, GestureBehavior(context, view, state))

				addBehavior(ContextMenuBehavior::class,
				            ContextMenuBehavior(context, R.menu.menu_gm_context_queue))

				addBehavior(LifecycleBehavior::class, TransitionBehavior(state))
			}

		updateMetadataLoader()
	}

	override fun onAttach(lifecycleOwner: LifecycleOwner)
	{
		super.onAttach(lifecycleOwner)

		// The observer is registered before the view null check, so state changes are observed
		// even with no view attached, while the stream handlers below need a view.
		state.observe(lifecycleOwner, QueueObserver(this))

		val view = view ?: return

		// Each subscription is tied to this provider, so AutoDispose disposes it when the
		// lifecycle reaches the end event matching its state at subscription time.
		val autoDispose = AndroidLifecycleScopeProvider.from(lifecycleOwner.lifecycle)

		// Each of the six streams gets its own handler, built with the same state, presenter and
		// view.
		state.items()
			.scoped(autoDispose)
			.collect(ItemsHandler(state, this, view))

		state.currentIndex()
			.scoped(autoDispose)
			.collect(CurrentIndexHandler(state, this, view))

		state.shuffleMode()
			.scoped(autoDispose)
			.collect(ShuffleHandler(state, this, view))

		state.repeatMode()
			.scoped(autoDispose)
			.collect(RepeatHandler(state, this, view))

		state.currentTrack()
			.scoped(autoDispose)
			.collect(TrackHandler(state, this, view))

		state.errors()
			.scoped(autoDispose)
			.collect(ErrorHandler(state, this, view))
	}

	override fun pauseBehaviors()
	{
		// Unbinding comes first, pairing with the bind done in init and running ahead of the base
		// pause.
		state.unbind(context, view)

		super.pauseBehaviors()
	}

	class Factory : PresenterFactoryBase<QueuePresenter>()
}
