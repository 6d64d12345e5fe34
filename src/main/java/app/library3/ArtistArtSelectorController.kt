/*
 * Runs the artwork selector for one episode, keeping its data and settings in an
 * ArtistArtSelectorState. Binding shows cached results, or starts a loader on an IO thread when
 * none exist. Once a view is attached, initialize registers the menus, grid refresher, context
 * menu and ArtistArtMenuHandler. Picking a gallery image posts a request with state.request. The
 * matching ActivityResultEvent is turned into a path or URI string for that handler. The
 * personal-key items open a web page or a dialog that stores the key in state.
 */
package app.library3

import prirelor.gmmp.R
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import androidx.lifecycle.LifecycleOwner
import app.backstack.BackstackStore
import app.viewmodel.BaseAdViewModel as PresenterBinding
import app.events.EventSubscriber.EventSubscriberRegistry as EventPoster
import app.labels.LabelFormats as ListItemFactory
import core.AppContext
import contextmenu.ContextMenuBehavior as ContextMenuBinding
import app.event.ActivityForResultEvent
import app.event.ActivityResultEvent
import app.event.DialogRequest
import app.event.ProgressBarEvent
import app.common.AppUtils.Companion as FileUtils
import app.grid.GridRefresher
import app.list.BaseEventPresenter
import app.media.ArtistArt
import app.menu2.MenuBinding
import app.menu2.MenuHost
import prirelor.gmmp.ui.shared.observable.ContextMenuObservableItem
import app.preferences.ViewModeMenuCallback as GridModeNotifier
import app.ui.base.PresenterViewModel
import io.reactivex.rxjava3.schedulers.Schedulers
import app.sortmenu.SortNotifier
import app.ui.menu.HelpMenuProvider
import app.ui.menu2.ActionHandler
import app.ui.menu2.ArtistArtMenuHandler
import app.util3.DebugLog
import app.util5.AppUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ArtistArtSelectorController(context: Context, arguments: Bundle) : BaseEventPresenter<ArtistArt, ArtistArtSelectorState>(context) {
	/**
	 * The fragment takes its controller from this view model and creates one only when it holds
	 * none, so controller and state survive fragment re-creation.
	 */
	class Factory : PresenterViewModel<ArtistArtSelectorController>()
	override val viewModel get() = state

	override val layoutResId = R.layout.artist_art_select
	/**
	 * The artist is read once here; state.artist is lateinit, so every later read depends on this
	 * step.
	 */
	val state = ArtistArtSelectorState(this).apply {
		artist = AppUtils.readArtist(arguments)
	}

	init {
		// The request id is read but its value is not used
		if (arguments.containsKey("requestId")) {
			arguments.getLong("requestId")
		}
	}

	override fun reloadData() {
	}

	/**
	 * A new load starts only when nothing is cached, so re-binding after re-creation shows the
	 * earlier results without fetching again.
	 */
	override fun bindLifecycle(lifecycle: LifecycleOwner) {
		val state = state
		val cachedArtists = state.artists
		if (cachedArtists != null) {
			view?.setItems(cachedArtists.toMutableList())
		}

		if (cachedArtists == null) {
			// The loader runs on an RxJava IO thread, not on the caller's thread.
			Schedulers.io().scheduleDirect(NowPlayingLoader(this, state, lifecycle))
		}
	}

	override fun prepareLoad() {
		val state = state
		// Copies the chosen grid size into the grid state before loading, so the span count
		// matches the view mode.
		state.gridSettings.spanCount = state.viewModeState.viewGridSize.value
	}

	/**
	 * Delivered on a background thread; only results whose request code equals state.request, the
	 * code onOpenGallery sends, are handled.
	 */
	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	fun onEvent(e: ActivityResultEvent) {
		val state = state
		if (e.requestCode == state.request) {
			val data = e.data
			if (data != null) {
				val context = context
				// A URI that resolves to a file is passed as its absolute path, otherwise as the
				// raw data string; if that is null too, nothing happens.
				val file = FileUtils.resolveFileFromUri(context, data)
				if (file != null) {
					// If no ArtistArtMenuHandler is registered under ActionHandler, as happens
					// when initialize ran without a view, the result is dropped.
					findHandler(ActionHandler::class, ArtistArtMenuHandler::class)?.fetchArtistArt(context, file.absolutePath)
				} else {
					data.dataString?.let { findHandler(ActionHandler::class, ArtistArtMenuHandler::class)?.fetchArtistArt(context, it) }
				}
			}
		}
	}

	override fun bindObservers(lifecycle: LifecycleOwner) {
		val headers = listOf(
			ListItemFactory.createLabeled(0, "<align=left><typeface=sans-serif><size=16>%nm%"),
			ListItemFactory.createLabeled(0, "<align=left><typeface=sans-serif><size=16>%nm%")
		)
		// Sections 2 and 3 get the same label list, assigned before the base class binds its
		// observers.
		state.sectionItems[2] = headers
		state.sectionItems[3] = headers

		super.bindObservers(lifecycle)
	}

	override fun onResume(owner: LifecycleOwner) {
		// Resuming only hides the progress bar; no load starts here.
		EventPoster.post(ProgressBarEvent(false))
	}

	override fun initialize() {
		val context = context
		super.initialize()

		// Menus and handlers are registered only when a view is attached.
		view?.let { sectionView ->
			state.apply {
				registerItem(MenuHost::class, GridModeNotifier(R.menu.view_postering, this))
				registerItem(MenuHost::class, SortNotifier(this))
				registerItem(PresenterBinding::class, GridRefresher(context, sectionView, this))
				// filterMenu adjusts this context menu for each item it opens on.
				registerItem(ContextMenuBinding::class, ContextMenuBinding(context, R.menu.options_context_episode, menuFilter = ::filterMenu))
				registerItem(ActionHandler::class, ArtistArtMenuHandler(this))
				registerItem(MenuHost::class, MenuBinding(
					R.menu.options_artistartselector, mapOf(
						R.id.action_openGallery to ::onOpenGallery,
						R.id.action_getPersonalKey to ::onGetPersonalKey,
						R.id.action_setPersonalKey to ::onSetPersonalKey
					), null))
				registerItem(MenuHost::class, HelpMenuProvider(context, "https://help.example/p/help-artwork-selector.html", false))
				registerItem(PresenterBinding::class, BackstackStore(this))
			}
		}
	}

	private fun filterMenu(observableItem: ContextMenuObservableItem, m: Menu) {
		val art = observableItem.target as? ArtistArt
		// Visit URL is hidden when the target is not ArtistArt or has no visitUrl.
		if (art?.visitUrl == null) {
			m.findItem(R.id.action_visitUrl)?.isVisible = false
		}
	}

	private fun onOpenGallery() {
		// Asks for any openable image through a system chooser; the request code in the posted
		// event lets onEvent recognise the result.
		val pictureIntent = Intent(Intent.ACTION_GET_CONTENT)
		pictureIntent.addCategory(Intent.CATEGORY_OPENABLE)
		pictureIntent.type = "image/*"
		// Missing resources give an empty chooser title instead of failing.
		val title = AppContext.resources?.getString(R.string.selectImage).orEmpty()
		val chooserIntent = Intent.createChooser(pictureIntent,title)
		EventPoster.post(ActivityForResultEvent(state.request, chooserIntent))
	}

	private fun onGetPersonalKey() {
		val context = context

		try {
			val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://fanart.tv/get-an-api-key/"))
			// The context is the application context, not an activity, so the new-task flag is
			// required to start the activity.
			intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
			context.startActivity(intent)
		} catch (e: Throwable) {
			// Any failure, such as no app to open the link, is logged and otherwise ignored.
			DebugLog.error("safeRun", e.message, e)
		}
	}

	private fun onSetPersonalKey() {
		val context = context

		// The dialog is prefilled with the stored key, and its callback writes the entered text
		// back through the string preference.
		EventBus.getDefault().post(DialogRequest(context.getString(R.string.fanArtTvPersonalKey), context.getString(R.string.dialogMessage_inputName),
			1, "", state.fanArtTvPersonalKey, { _, key -> state.fanArtTvPersonalKey = key.toString() }))
	}
}
