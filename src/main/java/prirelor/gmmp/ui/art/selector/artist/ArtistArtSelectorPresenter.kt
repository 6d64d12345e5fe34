/*
 * Drives a screen for choosing artwork for one artist. The constructor stores an artist id from
 * the bundle, and onCreate fills two metadata-line slots before the base class sets up. Once a
 * view is attached, the presenter registers its behaviors, and one of them later handles art
 * selection. loadData either shows results already held in the state or starts the state's search
 * on a background task. Gallery picks go out as an event tagged with model.requestId, and onEvent
 * accepts only a result carrying that same id.
 */
package prirelor.gmmp.ui.art.selector.artist

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import androidx.lifecycle.LifecycleOwner
import bb.ArtistArtSelectorState
import bb.PersonalKeyListener
import prirelor.gmmp.util.Logger
import prirelor.gmmp.R
import prirelor.gmmp.ui.base.simple.SimpleMetadataListPresenter
import prirelor.gmmp.ui.shared.behavior.lifecycle.LifecycleBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.recycler.RecyclerBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.transition.TransitionBehavior
import i8.ArtSearchResult
import ig.BackgroundTasks
import k9.EventBusSubscriber
import simple.MetadataView
import prirelor.gmmp.ui.shared.observable.ContextMenuObservableItem
import nf.f_2
import org.greenrobot.eventbus.ThreadMode
import pd.FilterMetadataKey
import pd.MenuBehavior
import pd.MenuBehaviorConfig
import contextmenu.ContextMenuBehavior
import ud.HelpMenuBehavior
import app.core.AppResources
import x8.ActivityResultEvent
import x8.InputDialogEvent
import x8.StartActivityForResultEvent
import xd.ViewModeBehavior
import xd.ViewModeMenuBehavior
import zd.ArtSelectionBehavior
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import prefs.PrefKeys
import a9.ArtistHelpers

class ArtistArtSelectorPresenter(context: Context, bundle: Bundle) :
        SimpleMetadataListPresenter(context) {

    companion object : app.ui.base.PresenterViewModel<ArtistArtSelectorPresenter>()

    override val model = ArtistArtSelectorState(this)

    init {
        /**
         * Runs during construction, so artistId is already set before onCreate or any load.
         */
        model.artistId = ArtistHelpers.requestAlbumId(bundle)

        if (bundle.containsKey("requestId")) {
            bundle.getLong("requestId")
        }
    }

    override fun onCreate(lifecycleOwner: LifecycleOwner) {
        // grid and list both show only the name line
        val metadataLines = listOf(
                PrefKeys.createMetadataLine(0, "<align=left><typeface=sans-serif><size=16>%nm%"),
                PrefKeys.createMetadataLine(0, "<align=left><typeface=sans-serif><size=16>%nm%"))
        // Both slots get the same list object, and they are filled before super.onCreate runs.
        model.metadataLines[2] = metadataLines
        model.metadataLines[3] = metadataLines

        super.onCreate(lifecycleOwner)
    }


    override fun onViewAttached() {
        super.onViewAttached()

        // With no view attached, the method returns here and no behaviors are registered.
        val view = (view as MetadataView<ArtSearchResult>?) ?: return

        // behaviors

        addBehavior(MenuBehavior::class, ViewModeBehavior(R.menu.menu_gm_shared_view_mode_grid_only, model))
        addBehavior(MenuBehavior::class, ViewModeMenuBehavior(model))
        addBehavior(LifecycleBehavior::class, RecyclerBehavior(context, view, model))
        addBehavior(ContextMenuBehavior::class, ContextMenuBehavior(
                context,
                R.menu.menu_gm_context_art_selector,
                filterMenu = this::filterMenu))
        // onEvent looks this behavior up by the same key and class pair, so registering it under
        // another key would make every art selection silently do nothing.
        addBehavior(FilterMetadataKey::class, ArtSelectionBehavior(model))
        // Maps menu item ids to the private handlers below.
        addBehavior(MenuBehavior::class, MenuBehaviorConfig(R.menu.menu_gm_artist_art_selector, mutableMapOf(
                R.id.menuGallery to this::onOpenGallery,
                R.id.menuFanArtTvGetKey to this::onGetPersonalKey,
                R.id.menuFanArtTvSetKey to this::onSetPersonalKey), null))
        addBehavior(MenuBehavior::class, HelpMenuBehavior(context, "https://help.player.example/p/help-artwork-selector.html", false))
        addBehavior(LifecycleBehavior::class, TransitionBehavior(model))
    }

    /**
     * Hides the website entry when the item is not an ArtSearchResult, because the safe cast gives
     * null, or when its website is null.
     */
    private fun filterMenu(item: ContextMenuObservableItem, menu: Menu) {
        val entry = item.item as? ArtSearchResult

        if (entry?.website == null) {
            menu.findItem(R.id.menuArtVisitWebsite)?.isVisible = false
        }
    }

    /**
     * EventBus delivers this on a background thread. Results carrying any other request code
     * belong to other screens and are ignored.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(responseEvent: ActivityResultEvent) {
        if (responseEvent.requestCode != model.requestId) return

        val bitmapData = responseEvent.data ?: return

        val mediaFile =
                ArtistHelpers.getMediaFile(context, bitmapData)

        // A resolved media file is preferred and its absolute path is passed on. Otherwise the raw
        // data string is used. If neither exists, or the behavior is missing, the result is
        // dropped without notice.
        if (mediaFile != null) {
            val behavior = findBehavior(FilterMetadataKey::class, ArtSelectionBehavior::class) ?: return
            behavior.selectArt(context, mediaFile.absolutePath)
        } else {
            val dataString = bitmapData.dataString ?: return
            val behavior = findBehavior(FilterMetadataKey::class, ArtSelectionBehavior::class) ?: return
            behavior.selectArt(context, dataString)
        }
    }


    /**
     * Any image type is offered through a chooser. The request is tagged with model.requestId so
     * that the reply can be matched in onEvent. If resources are unavailable, the chooser title is
     * empty.
     */
    private fun onOpenGallery() {
        val selectImageIntent = Intent(Intent.ACTION_GET_CONTENT)
        selectImageIntent.addCategory(Intent.CATEGORY_OPENABLE)
        selectImageIntent.type = "image/*"

        EventBusSubscriber.EventBusSubscriberUtil.post(StartActivityForResultEvent(model.requestId,
                Intent.createChooser(selectImageIntent, AppResources.resources?.getString(R.string.select_artist_art) ?: "")))
    }

    private fun onGetPersonalKey() {
        try {
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://fanart.tv/get-an-api-key/"))
            // NEW_TASK is needed because an Android context other than an Activity cannot start an
            // activity without it.
            browserIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(browserIntent)
        } catch (e: Throwable) {
            // Failures such as having no app to open the link are logged, not thrown.
            Logger.error("safeRun", e.message, e)
        }
    }

    private fun onSetPersonalKey() {
        val title = context.getString(R.string.set_personal_key)
        val message = context.getString(R.string.personal_key_message)

        val personalKeyListener = PersonalKeyListener(this)

        // The dialog is prefilled with the key already held in the state, and PersonalKeyListener
        // receives the input.
        val dialog = InputDialogEvent(title, message, 1,
                "", model.personalKey, personalKeyListener)

        EventBus.getDefault().post(dialog)
    }


    override fun onBeforeLoad() {
        // Copies the current view mode into the display style before loading. Going through Number
        // accepts any numeric subject value.
        model.displayStyle.mode = (model.viewMode.subject().value as Number).toInt()
    }

    override fun reloadData() {

    }

    override val layoutId = R.layout.frag_albumart_selector

    override fun loadData(lifecycleOwner: LifecycleOwner) {
        val art = model.artists

        // Results already in the state are shown directly, so the search runs only when
        // model.artists is null.
        if (art != null) {
            (view as MetadataView<ArtSearchResult>?)?.updateItems(art)
        } else {
            BackgroundTasks.execute {
                model.searchArt(context, lifecycleOwner)
                        .subscribe(ArtListConsumer(model, this), ErrorConsumer(this))
            }
        }
    }

    class ArtListConsumer<T>(private val state: ArtistArtSelectorState, private val presenter: ArtistArtSelectorPresenter) : f_2<T> {
        override fun accept(t: T) {
            // The view is given state.artists after the update, not the raw list, so it shows
            // whatever updateArt kept. Nothing is pushed if the view has detached.
            state.updateArt(t as List<ArtSearchResult>)
            val view = presenter.view as MetadataView<ArtSearchResult>? ?: return
            val data = state.artists?: return
            view.updateItems(data)
        }
    }

    class ErrorConsumer<T>(private val presenter: ArtistArtSelectorPresenter) : f_2<T> {
        override fun accept(t: T) {
            // The error arrives as T and is cast to Throwable for logging.
            ArtistHelpers.logError(presenter, "ManualArtistArtSearch error", t as Throwable)
        }
    }
}
