/*
 * Drives a screen for picking album art. It reads the request key and an optional request id from
 * the launch extras into an AlbumArtSelectorState, runs a manual art search in the background, and
 * pushes the resulting list to the view. When the view attaches, it installs menu, recycler,
 * filter, context-menu, help and transition behaviors. Picking from the gallery is a round trip
 * over the event bus: the gallery menu item posts an OpenGalleryEvent carrying the model's
 * requestCode, and onEvent accepts only an ActivityResultEvent with that same code, turning the
 * chosen image into a filter entry.
 */
package prirelor.gmmp.ui.art.selector.album

import a9.addToComposite
import a9.errorDialog
import a9.getEmbeddedArtFile
import a9.getMetadataKey
import a9.manualAlbumArtSearch
import ab.AlbumArtSelectorState
import ab.defaultMetadataLinesModel
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.LifecycleOwner
import app.ui.base.PresenterViewModel as PresenterFactoryBase
import prirelor.gmmp.R
import prirelor.gmmp.ui.base.simple.SimpleMetadataListPresenter
import prirelor.gmmp.ui.shared.behavior.lifecycle.LifecycleBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.recycler.RecyclerBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.transition.TransitionBehavior
import i8.ArtImage
import i8.ArtListItem
import ig.TaskExecutors
import k9.EventBusSubscriber
import io.reactivex.rxjava3.functions.Consumer
import org.greenrobot.eventbus.ThreadMode
import pd.FilterMetadataKey
import pd.MenuBehavior
import pd.MenuBehaviorConfig
import contextmenu.ContextMenuBehavior
import ud.HelpLinkBehavior
import app.core.AppResources
import x8.ActivityResultEvent
import x8.OpenGalleryEvent
import xd.ViewModeBehavior
import xd.ViewModeMenuBehavior
import zd.FilterBehavior
import org.greenrobot.eventbus.Subscribe

open class AlbumArtSelectorPresenter(context: Context, extras: Bundle)
    : SimpleMetadataListPresenter(context) {

    class PresenterCreator : PresenterFactoryBase<AlbumArtSelectorPresenter>()

    override val model = AlbumArtSelectorState(this).also {
        it.requestArgs = extras.getMetadataKey()
        /**
         * requestId is set only when the extra is present; otherwise the state keeps its own
         * default.
         */
        if (extras.containsKey("requestId")) {
            it.requestId = extras.getLong("requestId")
        }
    }

    override val layoutId: Int = R.layout.frag_albumart_selector

    override fun reloadData() {

    }

    /**
     * A list already held in the model is shown at once and no new search starts, so repeated
     * loads reuse the earlier results.
     */
    override fun loadData(lifecycleOwner: LifecycleOwner) = with(model) {
        artList?.apply {
            view?.showItems(this)
        }

        // The search is started off the calling thread
        if (artList == null)
        // requestArgs and its requestMetadata must come from the extras, because the !! throws
        // otherwise; addToComposite ties the subscription to lifecycleOwner.
        TaskExecutors.background.execute {
            context
                .manualAlbumArtSearch(model.requestArgs?.requestMetadata!!)
                .subscribe(
                        ArtListConsumer(this, this@AlbumArtSelectorPresenter),
                        ErrorConsumer(this@AlbumArtSelectorPresenter)
                )
                .addToComposite(lifecycleOwner)
        }
    }

    override fun onBeforeLoad() = with(model) {
        // The grid span count is overridden from the selectorSpans preference before loading.
        spanConfig.overrideSpanCount = preferences.selectorSpans.value
    }

    override fun onCreate(lifecycleOwner: LifecycleOwner) {
        with(listOf(
                defaultMetadataLinesModel(0, "<align=left><typeface=sans-serif><size=16>%nm%"),
                defaultMetadataLinesModel(0, "<align=left><typeface=sans-serif><size=16>%nm%")
        )) {
            // Slots 2 and 3 share one list of name-only line templates, assigned before
            // super.onCreate runs.
            model.metadataSources[2] = this
            model.metadataSources[3] = this
        }

        super.onCreate(lifecycleOwner)
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(responseEvent: ActivityResultEvent) = with(model) {
        if (responseEvent.requestCode == requestCode && responseEvent.data != null) {
            // The embedded art file's absolute path is preferred, and the raw data string is added
            // as the filter only when that chain yields null.
            context.getEmbeddedArtFile(responseEvent.data)?.absolutePath?.let { localUri ->
                findBehavior<FilterBehavior, FilterMetadataKey>()?.addFilter(context, localUri)
            } ?: responseEvent.data.dataString?.let { localUri ->
                findBehavior<FilterBehavior, FilterMetadataKey>()?.addFilter(context, localUri)
            }
        }
    }

    override fun onViewAttached() = with(model) {
        super.onViewAttached()

        // Behaviors are registered only when a view is attached.
        view?.let {
            addBehavior<MenuBehavior, ViewModeBehavior>(
                    ViewModeBehavior(R.menu.menu_gm_shared_view_mode_grid_only, this))
            addBehavior<MenuBehavior, ViewModeMenuBehavior>(ViewModeMenuBehavior(this))

            addBehavior<LifecycleBehavior, RecyclerBehavior>(
                    RecyclerBehavior(context, it, this))

            addBehavior<FilterMetadataKey, FilterBehavior>(FilterBehavior(this))

            addBehavior<ContextMenuBehavior, ContextMenuBehavior>(
                    ContextMenuBehavior(context,
                            R.menu.menu_gm_context_art_selector,
                            onPrepareContextItem = { item, menu ->
                                (item.data as? ArtListItem)?.article ?: run {
                                    menu.findItem(R.id.menuArtVisitWebsite)?.isVisible = false
                                }
                            }))

            val openGallery = {
                val galleryIntent = Intent(Intent.ACTION_GET_CONTENT).apply {
                    addCategory(Intent.CATEGORY_OPENABLE)
                    type = "image/*"
                }

                EventBusSubscriber.post(OpenGalleryEvent(
                        model.requestCode,
                        Intent.createChooser(galleryIntent, AppResources.resources?.getString(R.string.select_album_art) ?: "")))
            }

            addBehavior<MenuBehavior, MenuBehaviorConfig>(MenuBehaviorConfig(
                    R.menu.menu_gm_album_art_selector,
                    mapOf(
                        R.id.menuGallery to openGallery
                    ),
                    null))

            addBehavior<MenuBehavior, HelpLinkBehavior>(
                    HelpLinkBehavior(context, "https://app-help.example/p/help-artwork-selector.html", false))

            addBehavior<LifecycleBehavior, TransitionBehavior>(TransitionBehavior(this))
        }
    }

    open fun addCurrentImage(album: ArtImage) = with(model) {
        // Replaces the whole list with one entry, and a null coverUri becomes an empty string.
        setArtList(listOf(ArtListItem(album.coverUri ?: "", getString(R.string.current_image))))
    }

    /**
     * Stores search results in the model, then shows the model's list only if a view is attached;
     * otherwise a later loadData shows the stored list.
     */
    class ArtListConsumer(private val model: AlbumArtSelectorState,
                          private val presenter: AlbumArtSelectorPresenter) : Consumer<List<ArtListItem>> {
        override fun accept(t: List<ArtListItem>) {
            model.setArtList(t)

            presenter.view?.run {
                model.artList?.run {
                    showItems(this)
                }
            }
        }
    }

    /**
     * Reports a failed search through an error dialog.
     */
    class ErrorConsumer(private val presenter: AlbumArtSelectorPresenter) : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            presenter.errorDialog("ManualAlbumArtSearch error", t)
        }
    }
}
