/*
 * Manages the user's ordered list of visible views: it loads the saved selection in the
 * background, shows it with a fixed filename-line format, and lets the user reorder by drag,
 * remove, rename and add views. Every edit changes model.views in place, redraws through
 * refreshView and sets model.changed. onStop writes views back to prefs only when that flag is
 * set, then clears it. The floating button offers only views from prefs.allViews that are not yet
 * in the list, posting a dialog with an AddViewCallback bound to this presenter.
 */
package prirelor.gmmp.ui.settings.viewselect

import android.content.Context
import android.os.Bundle
import androidx.lifecycle.LifecycleOwner
import prirelor.gmmp.R
import prirelor.gmmp.ui.base.BasePresenter
import prirelor.gmmp.ui.shared.behavior.lifecycle.LifecycleBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.fab.FabBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.recycler.dnd.RecyclerDnDBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.toolbar.ToolbarBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.transition.TransitionBehavior
import app.logging.logDebug
import a6.getViewName
import cd.FabController
import app.ui.base.PresenterViewModel as PresenterFactoryBase
import ig.BackgroundSchedulers
import jd.DataChangeListener
import jf.MainThread
import kf.AsyncValue
import n8.ViewItem
import pd.FilterMetadataKey
import contextmenu.ContextMenuBehavior
import vc.AddViewCallback
import vc.OnViewsLoaded
import vc.ViewSelectModel
import vc.ViewSelectView
import x8.ViewSelectDialogEvent
import y8.subscribeSafe
import zd.SelectBehavior
import org.greenrobot.eventbus.EventBus
import he.MetadataLinesModel

open class ViewSelectPresenter(context: Context, bundle: Bundle)
	: BasePresenter<ViewSelectView>(context), DataChangeListener {

	override val layoutId get() = R.layout.frag_view_select

	/**
	 * The key falls back to "" when absent; format slot 5 gets one left-aligned, size-20 line
	 * showing %fn%, which refreshView reads.
	 */
	val model = ViewSelectModel(
			bundle.getString("viewSelectKey", "")
	).apply {
		formats[5] = listOf(MetadataLinesModel(0).apply {
			addLine("<align=left><typeface=sans-serif><size=20>%fn%")
		})
	}

	fun refreshView() {
		view?.showViews(
				model.views.toMutableList(),
				model.run {
					// This throws if slot 5 is ever removed; it is filled when the model is built.
					formats[5]!!
				},
				model.settings.viewMode().value
		)
	}

	override fun onStart(lifecycleOwner: LifecycleOwner) {
		with(model) {
			// The stored selection is read on the IO scheduler and delivered on the main thread to
			// OnViewsLoaded, which receives both the model and this presenter.
			AsyncValue.of(
					prefs.selectedViews
			).runOn(BackgroundSchedulers.io)
					.deliverOn(MainThread.scheduler())
					.subscribeSafe(OnViewsLoaded(this, this@ViewSelectPresenter))
		}
	}

	override fun onStop(lifecycleOwner: LifecycleOwner) {
		super.onStop(lifecycleOwner)

		with(model) {
			// Save new order of visible views
			if (changed) {
				prefs.selectedViews = views
				changed = false
			}
		}
	}

	override fun pauseBehaviors() {
		super.pauseBehaviors()

		view?.pause()
	}

	override fun onItemMoved(from: Int, to: Int) {
		logDebug("$from -> $to")

		with(model) {
			// removeAt returns the moved item and add reinserts it at the target, e.g. [A, B, C]
			// moved 0 -> 2 becomes [B, C, A].
			views.add(to, views.removeAt(from))

			// Refresh
			refreshView()
			changed = true // saveChanges
		}
	}

	/**
	 * Nothing is needed on drop, because each move has already updated the list and set the flag.
	 */
	override fun onDragFinished() {}

	override fun onItemRemoved(position: Int) {
		removeAt(position)
	}

	fun removeAt(i: Int?) {
		// A null position is ignored.
		i?.let {
			with(model) {
				views.removeAt(i)

				// Refresh
				refreshView()
				changed = true // saveChanges
			}
		}
	}

	fun editName(i: Int?, s: String) {
		i?.let {
			with(model) {
				// getOrNull turns an index outside the list into a no-op; the item is rebuilt with
				// the new name and keeps its viewId and data.
				views.getOrNull(i)?.let {
					// Replace the entry with the new name
					views[i] = ViewItem(
							s,
							it.viewId,
							it.data
					)

					// Refresh
					refreshView()
					changed = true // saveChanges
				}
			}
		}
	}

	override fun onViewAttached() {
		super.onViewAttached()

		view?.apply {
			// Setup UI
			addBehavior(LifecycleBehavior::class, RecyclerDnDBehavior(
					context,
					this,
					model,
					this@ViewSelectPresenter
			))

			addBehavior(LifecycleBehavior::class, ToolbarBehavior(
					this@ViewSelectPresenter,
					this
			))

			addBehavior(ContextMenuBehavior::class, ContextMenuBehavior(
					context,
					R.menu.menu_gm_context_view_select
			))

			// Both callbacks reuse the same removal and rename paths as the list's own item
			// callbacks.
			addBehavior(FilterMetadataKey::class, SelectBehavior(
					{ position: Int? ->
						removeAt(position)
					},
					{ position: Int?, s: String ->
						editName(position, s)
					}
			))

			// Handle UI
			addBehavior(LifecycleBehavior::class, FabBehavior(
					this as FabController,
					{
						// Offer not chosen items
						val diff = model.views.map {
							// These are the ids already shown, so the filter below is a set
							// lookup; e.g. allViews [1, 2, 3] with 2 shown lists the names of 1
							// and 3.
							it.viewId
						}.toSet()
						val list = model.prefs.allViews.filter {
							!diff.contains(it)
						}.map {
							getViewName(it)
						}

						EventBus.getDefault().post(
								ViewSelectDialogEvent(
										this@ViewSelectPresenter.getString(R.string.add),
										list,
										AddViewCallback(this@ViewSelectPresenter)
								)
						)
					},
					null
			))

			// State transition
			addBehavior(LifecycleBehavior::class, TransitionBehavior(
					model
			))
		}
	}

	class ViewSelectPresenterFactory: PresenterFactoryBase<ViewSelectPresenter>()
}
