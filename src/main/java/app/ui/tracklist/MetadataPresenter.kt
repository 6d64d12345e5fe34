/*
 * Presenter for the metadata editor that keeps an editable copy of a repository's entries in
 * ViewSelectPresenter.pendingItems and renders it through TrackListView.setItems. onStart loads
 * the repository items into that list, and moves, removals, renames and additions edit it, refresh
 * the view and mark it changed. onStop writes the pending list back to the repository only when
 * something changed, then clears the flag. initialize registers its behaviors, including a
 * positioned menu whose callbacks route back to removeAt and editName.
 */
package app.ui.tracklist


import prirelor.gmmp.R
import android.content.Context
import android.os.Bundle
import androidx.annotation.LayoutRes
import androidx.lifecycle.LifecycleOwner
import app.backstack.BackstackStore
import app.viewmodel.BaseAdViewModel
import app.dispatch2.FabShowAction as ActionCallbackHandler
import app.dispatch2.FabHost
import app.nav.screens.FolderSelectScreen
import app.genredetails.PresetActionSupplier as LoadPodcastPathsFunction
import app.grid.GridCallback
import app.menu.MenuUpdater as MenuStateHandler
import contextmenu.ContextMenuBehavior as OptionsMenuBehavior
import app.widgets.ListItem
import app.rx.subscribeSingle
import app.util.AppUtils
import app.support.ResourcesHolder
import app.ui.base.ActionHandler
import app.ui.base.BasePresenter
import app.ui.base.PresenterViewModel as ViewModelHolder
import app.ui.menu2.ActionHandler as PositionedMenu
import app.ui.menu2.PositionedMenuHandler
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus

open class MetadataPresenter(context: Context, bundle: Bundle)
    : BasePresenter<TrackListView>(context),
        GridCallback {

    val viewSelect: ViewSelectPresenter

    @LayoutRes
    override val layoutResId = R.layout.track_list_fragment

    init {
        // Create view presenter
        val viewSelectKey = bundle.getString("viewSelectKey", "")
        viewSelect = ViewSelectPresenter(viewSelectKey)

        // A single ListItem with a name-only template is stored under key 5, and refreshView reads
        // it back from that key for every view update.
        val listItem = ListItem(0)
        listItem.template = "<align=left><typeface=sans-serif><size=20>%fn%"
        viewSelect.tracksByKey[5] = listOf(listItem)
    }

    override fun initialize() {
        super.initialize()

        // Behaviors are added only if a view is already set; with no view, none are registered.
        view?.let {
            addBehavior(BaseAdViewModel::class, ActionHandler(context, it, viewSelect, this, true))
            addBehavior(BaseAdViewModel::class, MenuStateHandler(this, it, false, false))
            addBehavior(OptionsMenuBehavior::class,
                    OptionsMenuBehavior(context, R.menu.metadata_editor))
            // The positioned menu calls back into removeAt and editName with a position that may
            // be null.
            addBehavior(PositionedMenu::class, PositionedMenuHandler(this::removeAt, this::editName))
            addBehavior(BaseAdViewModel::class,
                    ActionCallbackHandler(it as FabHost, LoadPodcastPathsFunction(this, 4), null))
            addBehavior(BaseAdViewModel::class, BackstackStore(viewSelect))
        }
    }

    override fun onMove(from: Int, to: Int) {
        AppUtils.logDebug(this, "$from -> $to")
        // Removing first and then inserting at the target index moves the entry: for [A, B, C],
        // moving from 0 to 2 gives [B, C, A].
        viewSelect.pendingItems.add(to, viewSelect.pendingItems.removeAt(from))
        refreshView()
        viewSelect.changed = true
    }

    override fun onLayoutReset() {
        // ignore
    }

    /**
     * Here the span callback deletes the entry at the given position, like removeAt but with an
     * index that is never null.
     */
    override fun onSpanChanged(position: Int) {
        viewSelect.pendingItems.removeAt(position)
        refreshView()
        viewSelect.changed = true
    }

    private fun removeAt(position: Int?) {
        if (position != null) {
            viewSelect.pendingItems.removeAt(position)
            refreshView()
            viewSelect.changed = true
        }
    }

    /**
     * Replaces the entry with a new ListItemEntry that keeps its view type and extras but takes
     * the new name; a null or out-of-range position does nothing.
     */
    private fun editName(position: Int?, value: String) {
        if (position != null) {
            val entry = viewSelect.pendingItems.getOrNull(position)
            if (entry != null) {
                viewSelect.pendingItems[position] = ListItemEntry(value, entry.getViewTypeId(), entry.getExtras())
                refreshView()
                viewSelect.changed = true
            }
        }
    }

    fun showPodcastPathSelect() {
        EventBus.getDefault().post(FolderSelectScreen(
                ResourcesHolder.res?.getString(R.string.podcast_folder) ?: "",
                "podcast_paths",
                ArrayList<String>()))
    }

    override fun onStart(lifecycleOwner: LifecycleOwner) {
        // Single.just reads repository.items on the calling thread when the chain is built;
        // subscribeOn only moves the subscription, and the result is applied on the main thread.
        Single.just(viewSelect.repository.items)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeSingle { items ->
                    viewSelect.pendingItems.clear()
                    // Clearing first replaces any edits made before the load finished; changed is
                    // left alone, so a load by itself never triggers a save.
                    viewSelect.pendingItems.addAll(items)
                    refreshView()
                }
    }

    /**
     * Passes a copy of the pending list so the adapter does not share it with later edits;
     * currentPage().value must be non-null.
     */
    fun refreshView() {
        view?.setItems(
                ArrayList(viewSelect.pendingItems),
                viewSelect.viewSelectState.currentPage().value!!,
                viewSelect.tracksByKey[5])
    }

    override fun onStop(lifecycleOwner: LifecycleOwner) {
        super.onStop(lifecycleOwner)
        // Saving only on change avoids rewriting the repository when the editor was opened but
        // nothing was edited.
        if (viewSelect.changed) {
            viewSelect.repository.items = viewSelect.pendingItems
            viewSelect.changed = false
        }
    }

    override fun pauseObservers() {
        super.pauseObservers()
        // Pausing observers makes the view reset its span count and title through refresh.
        view?.refresh()
    }

    /**
     * Empty subclass that gives MetadataEditorFragment a typed holder to fetch from its
     * ViewModelProvider.
     */
    class MetadataViewModelFactory : ViewModelHolder<MetadataPresenter>()
}
