/*
 * Sets up the queue shown as a tab, using one TabQueueState built around this presenter as the
 * state for every behavior. Compared with the split presenter, it registers no help, toolbar or
 * status-bar behaviors. It also listens for SelectedEvent and notifies the view when the selected
 * item's type is QueueTabFragment. PresenterRef gives a PresenterViewModel subclass typed to this
 * presenter.
 */
package prirelor.gmmp.ui.queue.tab

import android.content.Context
import contextmenu.ContextMenuBehavior
import events.SelectedEvent
import prirelor.gmmp.R
import prirelor.gmmp.ui.queue.base.QueueBasePresenter
import prirelor.gmmp.ui.shared.behavior.lifecycle.LifecycleBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.recycler.dnd.RecyclerDnDBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.transition.TransitionBehavior
import pd.FilterMetadataKey
import pd.MenuBehavior
import metadata.MetadataSelectBehavior
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.ui.base.PresenterViewModel as PresenterFactoryBase
import queuecommon.QueueMenuBehavior
import queuecommon.QueueState
import queuemetadata.QueueMetadataBehavior
import queueview.QueueView
import tabstate.TabQueueState
import util.SortHelper
import viewmode.ViewModeBehavior

open class QueueTabPresenter(context: Context) : QueueBasePresenter<QueueView>(context) {
	/**
	 * Created with this presenter. The same instance is handed to the view-mode, drag-and-drop,
	 * metadata and transition behaviors.
	 */
	val viewModeHandle = TabQueueState(this)
	/**
	 * The getter returns viewModeHandle, so state and viewModeHandle always refer to one object.
	 * Being final, subclasses cannot change this.
	 */
	final override val state: QueueState get() = viewModeHandle
	final override val layoutId = R.layout.frag_queue_tab

	/**
	 * Final, so subclasses cannot change which behaviors are registered. The behaviors are skipped
	 * if view is null, but updateMetadataLoader still runs.
	 */
	final override fun onViewReady() {
		view?.also { v ->
			addBehavior(MenuBehavior::class, ViewModeBehavior(R.menu.menu_gm_shared_view_mode_handle, viewModeHandle))
			addBehavior(MenuBehavior::class, QueueMenuBehavior(::saveTo, ::onRemoveDuplicatesSelected))
			addBehavior(MenuBehavior::class, MetadataSelectBehavior(SortHelper.metadataOptions()))
			// This call takes an extra trailing false argument that the split presenter's call
			// does not pass.
			addBehavior(LifecycleBehavior::class, RecyclerDnDBehavior(context, v, viewModeHandle, this, false))
			addBehavior(FilterMetadataKey::class, QueueMetadataBehavior(v, viewModeHandle))
			addBehavior(ContextMenuBehavior::class, ContextMenuBehavior(context, R.menu.menu_gm_context_queue))
			addBehavior(LifecycleBehavior::class, TransitionBehavior(viewModeHandle))
		}

		updateMetadataLoader()
	}

	/**
	 * MAIN thread mode means onTabSelected is invoked on the main thread.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	fun onEvent(selectedEvent: SelectedEvent) {
		// React only when the queue tab itself is the selected item
		if (QueueTabFragment::class == selectedEvent.item.type) {
			// The safe call makes this a no-op when no view is attached.
			view?.onTabSelected()
		}
	}

	class PresenterRef : PresenterFactoryBase<QueueTabPresenter>()
}
