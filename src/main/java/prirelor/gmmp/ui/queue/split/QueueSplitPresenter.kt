/*
 * Sets up the split-screen queue screen once its view is ready by registering behaviors, each
 * under a key class such as MenuBehavior, LifecycleBehavior, FilterMetadataKey or
 * ContextMenuBehavior. The behaviors are only added when the view is a QueueSplitView. Otherwise
 * only the display mode and the metadata loader are touched. On pause, the base presenter pauses
 * its behaviors first and then the split view is told.
 */
package prirelor.gmmp.ui.queue.split

import android.content.Context
import contextmenu.ContextMenuBehavior
import prirelor.gmmp.R
import prirelor.gmmp.ui.queue.QueuePresenter
import prirelor.gmmp.ui.shared.behavior.lifecycle.LifecycleBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.recycler.dnd.RecyclerDnDBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.statusbar.StatusBarSplitBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.toolbar.ToolbarBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.transition.TransitionBehavior
import help.HelpBehavior
import pd.FilterMetadataKey
import pd.MenuBehavior
import metadata.MetadataSelectBehavior
import queuecommon.QueueMenuBehavior
import queuecommon.QueueSplitView
import queuemetadata.QueueMetadataBehavior
import util.SortHelper
import viewmode.ViewModeBehavior

class QueueSplitPresenter(context: Context) : QueuePresenter(context) {
	override fun onViewReady() {
		// Set before any behavior is built from state, so those behaviors are created after the
		// mode is already 1.
		state.displayMode = 1

		(view as? QueueSplitView)?.also { v ->
			addBehavior(MenuBehavior::class, ViewModeBehavior(R.menu.menu_gm_shared_view_mode_handle, state))
			// Method references let the queue menu call back into this presenter's saveTo and
			// onRemoveDuplicatesSelected.
			addBehavior(MenuBehavior::class, QueueMenuBehavior(::saveTo, ::onRemoveDuplicatesSelected))

			addBehavior(MenuBehavior::class, MetadataSelectBehavior(SortHelper.metadataOptions()))
			addBehavior(MenuBehavior::class, HelpBehavior(context, "https://app-docs.example/p/help-queue.html", true))
			// This presenter is passed in along with the view and state.
			addBehavior(LifecycleBehavior::class, RecyclerDnDBehavior(context, v, state, this))
			addBehavior(FilterMetadataKey::class, QueueMetadataBehavior(v, state))

			addBehavior(LifecycleBehavior::class, ToolbarBehavior(this, v))
			addBehavior(ContextMenuBehavior::class, ContextMenuBehavior(context, R.menu.menu_gm_context_queue))

			addBehavior(LifecycleBehavior::class, StatusBarSplitBehavior(v))
			addBehavior(LifecycleBehavior::class, TransitionBehavior(state))
		}

		// Runs whether or not the cast above succeeded, and only after all behaviors are
		// registered.
		updateMetadataLoader()
	}

	/**
	 * Behaviors are paused before the view hears about it. A view that is not a QueueSplitView
	 * gets no call.
	 */
	override fun pauseBehaviors() {
		super.pauseBehaviors()
		(view as? QueueSplitView)?.onPresenterPaused()
	}
}
