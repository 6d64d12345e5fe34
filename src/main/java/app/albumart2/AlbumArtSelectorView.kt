/*
 * Drives the album-art picker screen and keeps its data in an AlbumArtSelector created with this
 * presenter. The constructor reads the album and an optional request id from the bundle. On
 * binding, the presenter shows cached items or schedules a load on the main thread. The gallery
 * flow posts a chooser intent tagged with state.requestCode, and the matching ActivityResultEvent
 * hands the picked image to the AlbumArtMenu registered in initialize. ResultsConsumer and
 * ErrorConsumer are RxJava callbacks that store results or log failures and hide the progress bar.
 */
package app.albumart2

import prirelor.gmmp.R
import app.viewmodel.BaseAdViewModel
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import androidx.lifecycle.LifecycleOwner
import app.backstack.BackstackStore
import contextmenu.ContextMenuBehavior as ContextMenuHandler
import app.common.AppUtils.Companion.resolveFileFromUri
import app.labels.LabelFormats.createLabeled
import app.util5.AppUtils
import mainthread.MainSchedulers
import progress.ProgressOwner
import org.greenrobot.eventbus.EventBus
import app.event.ActivityForResultEvent
import app.event.ActivityResultEvent
import app.event.ProgressBarEvent
import app.executor.ExecuteRunnable
import app.grid.GridRefresher
import app.media.AlbumArt
import app.media.Release
import app.menu2.MenuBinding
import app.menu2.MenuHost
import app.preferences.ViewModeMenuCallback
import app.statemenu.StateMenuHandler
import app.ui.base.PresenterViewModel
import app.ui.menu.HelpMenuProvider
import app.ui.menu2.ActionHandler
import app.ui.menu2.AlbumArtMenu
import prirelor.gmmp.ui.shared.observable.ContextMenuObservableItem
import app.widgets.ListItem
import io.reactivex.rxjava3.functions.Consumer
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import core.AppContext
import app.logging.logError

open class AlbumArtSelectorView(context: Context, bundle: Bundle) : app.list.BaseEventPresenter<AlbumArt, AlbumArtSelector>(context), ProgressOwner {
    val state: AlbumArtSelector = AlbumArtSelector(this)
    override val viewModel: AlbumArtSelector
        get() = state
    override val layoutResId: Int = R.layout.fragment_album_art

    init {
        state.source = AppUtils.readAlbum(bundle)
        // pendingId is set only when the bundle has "requestId", so it otherwise keeps
        // AlbumArtSelector's default.
        if (bundle.containsKey("requestId")) {
            state.pendingId = bundle.getLong("requestId")
        }
    }

    override fun reloadData() {}

    /** Posts [event] on the default bus (the art search's completion hides the progress bar this way). */
    override fun postEvent(event: Any) {
        EventBus.getDefault().post(event)
    }

    override fun bindLifecycle(owner: LifecycleOwner) {
        val list = state.items
        // Items cached in state, for example from a presenter kept across fragment recreation, are
        // copied straight into the view. Only when none exist is a load scheduled.
        if (list != null) {
            this.view?.setItems(list.toMutableList())
        }
        if (list == null) {
            MainSchedulers.main().scheduleDirect(ExecuteRunnable(this, state, owner, 1))
        }
    }

    override fun prepareLoad() {
        // Takes the span count from the grid-size setting. The cast throws if that setting does
        // not hold an Int.
        state.viewSettings.spanCount = (state.viewModeSetting.viewGridSize.value as Int)
    }

    open fun showResults(release: Release) {
        // A release without a cover yields one placeholder with an empty name.
        val nm = release.coverUrl ?: ""
        // Replaces the whole list with exactly one item labelled with the searching-album-art
        // string.
        state.setItems(listOf(AlbumArt(nm, getString(R.string.searching_album_art))))
    }

    // Image picked through the gallery chooser started by onOpenGallery
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: ActivityResultEvent) {
        // The bus is shared by the whole app, so results for other request codes are ignored.
        if (event.requestCode == state.requestCode) {
            event.intent?.let { intent ->
                val file = resolveFileFromUri(context, intent)
                // A resolved local file path is preferred, and the intent's raw data string is the
                // fallback. If neither exists, nothing is loaded.
                if (file != null) {
                    findHandler(ActionHandler::class, AlbumArtMenu::class)?.loadAlbumArt(context, file.getAbsolutePath())
                } else {
                    intent.dataString?.also {
                        findHandler(ActionHandler::class, AlbumArtMenu::class)?.loadAlbumArt(context, it)
                    }
                }
            }
        }
    }

    override fun bindObservers(owner: LifecycleOwner) {
        val list = listOf<ListItem>(createLabeled(0, "<align=left><typeface=sans-serif><size=16>%nm%"),
                createLabeled(0, "<align=left><typeface=sans-serif><size=16>%nm%"))
        // Both sections share the same two-label list. They are filled before calling super so the
        // base observers find them in place.
        state.sectionItems.put(2, list)
        state.sectionItems.put(3, list)
        super.bindObservers(owner)
    }

    override fun onResume(owner: LifecycleOwner) {
        // Hides the progress bar on resume in case a search left it showing.
        EventBus.getDefault().post(ProgressBarEvent(false))
    }

    override fun initialize() {
        super.initialize()
        this.view?.run {
            registerItem(MenuHost::class, ViewModeMenuCallback(R.menu.album_art_viewby, state))
            registerItem(MenuHost::class, StateMenuHandler(state))
            registerItem(BaseAdViewModel::class, GridRefresher(context, this, state))
            // onEvent finds this menu by the ActionHandler key, so picked images are dropped if
            // this registration is removed.
            registerItem(ActionHandler::class, AlbumArtMenu(state))
            // filterMenu runs before the context menu shows and hides the add-network-url entry.
            registerItem(ContextMenuHandler::class, ContextMenuHandler(context, R.menu.album_art_selector, menuPreparer = ::filterMenu))
            registerItem(MenuHost::class, MenuBinding(R.menu.select_artwork_menu, mapOf(
                    R.id.open_gallery to ::onOpenGallery), null))
            registerItem(MenuHost::class, HelpMenuProvider(context, "https://help-site.example/p/help-artwork-selector.html", false))
            registerItem(BaseAdViewModel::class, BackstackStore(state))
        }
    }

    private fun filterMenu(item: ContextMenuObservableItem, menu: Menu) {
        item.prepare()
        menu.findItem(R.id.add_network_url_to_queue)?.setVisible(false)
    }

    private fun onOpenGallery() {
        // Asks for any openable image. The chooser title falls back to empty when resources are
        // unavailable.
        val intent = Intent("android.intent.action.GET_CONTENT")
        intent.addCategory("android.intent.category.OPENABLE")
        intent.setType("image/*")
        EventBus.getDefault().post(ActivityForResultEvent(state.requestCode, Intent.createChooser(intent, AppContext.resources?.getString(R.string.select_image)?:"")))
    }

    /**
     * This ViewModel holds the presenter across fragment recreation.
     */
    class Companion : PresenterViewModel<AlbumArtSelectorView>()
    class ResultsConsumer<T : Any>(private val state: AlbumArtSelector, private val presenter: AlbumArtSelectorView) : Consumer<T> {
        override fun accept(t: T) {
            // The cast is unchecked, so a result that is not a list fails here. State is updated
            // even without a view, so bindLifecycle can show the items later.
            state.setItems(t as List<AlbumArt>)
            presenter.view?.let { view ->
                state.items?.let { view.setItems(it.toMutableList()) }
            }
        }
    }

    class ErrorConsumer<T : Any>(private val presenter: AlbumArtSelectorView) : Consumer<T> {
        override fun accept(t: T) {
            // Errors are logged, and the progress bar is hidden so the screen does not keep
            // spinning.
            logError(presenter, "ManualAlbumArtSearch error", t as Throwable)
            EventBus.getDefault().post(ProgressBarEvent(false))
        }
    }
}
