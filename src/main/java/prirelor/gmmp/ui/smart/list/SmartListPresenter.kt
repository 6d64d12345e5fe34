/*
 * Presenter for the smart list screen. It scans the folder from Storage.getPath(5) for files
 * accepted by SplFilter on the io scheduler, sorts them by the current sort settings, and shows
 * them on the main thread. The list reloads on attach, on every sort change and on FolderObserver
 * events. A FolderObserver on that folder is started on attach and stopped on pause. When the view
 * attaches, menu, recycler, filter, context-menu and transition behaviors are registered, and
 * refreshBehaviors adds or removes the ContextMenuKey behavior whenever the view mode changes.
 */
package prirelor.gmmp.ui.smart.list

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import androidx.annotation.LayoutRes
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider
import autodispose2.androidx.lifecycle.scope
import autodispose2.autoDispose
import contextmenu.ContextMenuBehavior
import events.AddToPlaylistEvent
import events.ListChildBehavior
import filefilter.SplFilter
import filter.FilterMetadataBehavior
import prirelor.gmmp.R
import prirelor.gmmp.ui.base.BasePresenter
import prirelor.gmmp.ui.shared.behavior.lifecycle.LifecycleBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.recycler.RecyclerBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.transition.TransitionBehavior
import grouping.ContextMenuKey
import grouping.ContextMenuKeyBehavior
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.File
import menu.ChildMenuBehavior
import pd.FilterMetadataKey
import pd.MenuBehavior
import menu.MenuBehaviorConfig
import metadata.MetadataLinesModel
import model.FilterState
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.ui.base.PresenterViewModel as PresenterFactoryBase
import smartlist.FolderObserver
import smartlist.SmartListState
import smartlist.SmartListView
import sort.SortMenuBehavior
import storage.Storage
import util.FilterUtils
import util.subscribe
import util.subscribeBy
import viewmode.ViewMode
import viewmode.ViewModeBehavior

class SmartListPresenter(context: Context, bundle: Bundle?)
	: BasePresenter<SmartListView>(context) {

	override val state: SmartListState = SmartListState()

	override val layoutId: Int
		@LayoutRes
		get() = R.layout.frag_smart_list

	// Metadata selection is off for view modes 0-9, 18, 19, 22 and 23
	override val isMetadataSelect
		get() = !(state.viewModeSource.live().value.toInt() in listOf(
			18,
			19,
			22,
			23,
		) || state.viewModeSource.live().value.toInt() in 0..9)

	/**
	 * Every grouping view mode shares one single-line, left-aligned list template; updateView
	 * pushes items only for modes that have an entry in lines.
	 */
	init {
		listOf(MetadataLinesModel(0).apply {
			addLine("<align=left><typeface=sans-serif><size=16>%nm%")
		}).apply {
			ViewMode.GROUPINGS.forEach {
				state.lines[it] = this
			}
		}

		// A null bundle gives false, as does a bundle with childFragment set to true.
		state.topLevel = bundle != null && !bundle.getBoolean("childFragment", false)
	}

	@SuppressLint("CheckResult")
	fun loadFiles(lifecycleOwner: LifecycleOwner) {
		fun loadFiles(): Observable<List<FilterState>> {
			val initialDir = Observable.just(File(Storage.getPath(5)))

			// listFiles returns null when the folder is missing or cannot be read, which yields an
			// empty list; the sort order is read at scan time, not at subscription time.
			val scanFiles = Function<File, List<FilterState>> { splsPath ->
				splsPath.listFiles(SplFilter(arrayOf("spl")))?.map {
					FilterState().apply {
						file = it
					}
				}?.let { files ->
					FilterUtils.sortFileList(
						state.sortSettings.sortBy().value,
						files,
						state.sortSettings.ascending().value
					)
				} ?: emptyList()
			}

			return initialDir
				.map(scanFiles)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
		}

		// The subscription is disposed at ON_PAUSE, so a scan that finishes after the pause never
		// reaches the view; each call starts a new, independent scan.
		loadFiles()
			.autoDispose(AndroidLifecycleScopeProvider.from(lifecycleOwner, Lifecycle.Event.ON_PAUSE))
			.subscribeBy { files ->
				view?.apply {
					showFiles(files)
				}
			}
	}

	/**
	 * The ContextMenuKey behavior is added only in grouping modes and only if none is registered
	 * yet, so repeated calls never stack copies; nothing changes while no view is attached.
	 */
	fun refreshBehaviors(): Unit {
		view?.let { view ->
			if (ViewMode.isGrouping(state.viewModeSource.live().value.toInt())) {
				val behaviors = getBehaviors(ContextMenuKey::class)

				if (behaviors.isNullOrEmpty()) {
					addBehavior(ContextMenuKey::class, ContextMenuKeyBehavior(context, view))
				}
			} else {
				behaviors.remove(ContextMenuKey::class)
			}
		}
	}

	override fun onAttach(lifecycleOwner: LifecycleOwner) {
		loadFiles(lifecycleOwner)

		val splsPath = Storage.getPath(5)

		state.apply {
			fileObserver?.stopWatching()
			// Stopping the old observer before replacing it keeps only one watcher on the folder
			// when attach runs again.
			fileObserver = FolderObserver(splsPath).also { it.startWatching() }
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	fun onEvent(event: FolderObserver) {
		// Reloads only while the presenter is active and has a lifecycle owner.
		if (isActive()) {
			lifecycleOwner?.let { lifecycleOwner ->
				loadFiles(lifecycleOwner)
			}
		}
	}

	override fun onStart(lifecycleOwner: LifecycleOwner) {
		val scope = lifecycleOwner.lifecycle.scope()

		state.apply {
			// All subscriptions here end with the lifecycle scope; a live view-mode change also
			// re-checks the ContextMenuKey behavior.
			viewModeSource.updates().subscribe(scope) {
				updateView(this@SmartListPresenter)
			}

			viewModeSource.live().subscribe(scope) {
				updateView(this@SmartListPresenter)
				refreshBehaviors()
			}

			sortSettings.sortBy().subscribe(scope) {
				loadFiles(lifecycleOwner)
			}

			sortSettings.ascending().subscribe(scope) {
				loadFiles(lifecycleOwner)
			}

			view?.run {
				// The !! requires lines to hold an entry for the current view mode.
				setViewMode(viewModeSource.live().value.toInt(), lines[viewModeSource.live().value]!!)
			}
		}
	}

	override fun onPause(lifecycleOwner: LifecycleOwner) {
		state.fileObserver?.stopWatching()
	}

	override fun onViewAttached() {
		super.onViewAttached()

		view?.let { view ->
			if (state.topLevel) {
				// Several behaviors share the MenuBehavior key; only top-level lists get the child
				// menu behavior.
				addBehavior(MenuBehavior::class, ChildMenuBehavior(ListChildBehavior()))
			}

			addBehavior(MenuBehavior::class, MenuBehaviorConfig(
				R.menu.menu_gm_smart_list, mapOf(
					R.id.menuAdd to ::onAdd
				), null
			))
			addBehavior(MenuBehavior::class, SortMenuBehavior(R.menu.menu_gm_sort_smart_list, state))
			addBehavior(MenuBehavior::class, ViewModeBehavior(R.menu.menu_gm_shared_view_mode, state))
			addBehavior(LifecycleBehavior::class, RecyclerBehavior(context, view, state))
			addBehavior(FilterMetadataKey::class, FilterMetadataBehavior())
			addBehavior(
				behaviorClass = ContextMenuBehavior::class,
				behavior = ContextMenuBehavior(context, R.menu.menu_gm_context_smart),
			)
			addBehavior(LifecycleBehavior::class, TransitionBehavior(state))

			// Run last so the ContextMenuKey behavior matches the initial view mode.
			refreshBehaviors()
		}
	}

	fun onAdd() {
		// Bound to the menuAdd item; the event carries null.
		EventBus.getDefault().post(AddToPlaylistEvent(null))
	}

	class Factory : PresenterFactoryBase<SmartListPresenter>()

	companion object {
		private fun updateView(presenter: SmartListPresenter) {
			val viewMode = presenter.state.viewModeSource.live().value.toInt()

			presenter.view?.apply {
				// A view mode without a lines entry leaves the view's items unchanged.
				presenter.state.lines[viewMode]?.let {
					setItems(viewMode, it)
				}
			}
		}
	}
}
