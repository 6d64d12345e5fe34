/*
 * Builds a folder picker screen around a FolderSelectState whose preference key, default folders
 * and title come from the launching Bundle extras. The constructor and init block fill the state
 * first. onViewAttached then registers menu, toolbar, recycler, context-menu, filter and
 * transition behaviors that all share that state object. The menu behavior gets a
 * FolderSelectionHandler that writes picked folders back into state.folders. onAttach subscribes
 * to that folders value, so every change re-sorts the set and pushes it to the view, and onStart
 * sets the toolbar title and refreshes.
 */
package prirelor.gmmp.ui.settings.folderselect

import android.content.Context
import android.os.Bundle
import androidx.lifecycle.LifecycleOwner
import app.helpers.LiveDataFlows
import pd.FilterMetadataKey
import pd.MenuBehavior
import contextmenu.ContextMenuBehavior
import app.ui.base.PresenterViewModel as PresenterFactoryBase
import filter.FolderFilterBehavior
import folders.FolderSelectMenuBehavior
import folders.FolderSelectState
import folders.FolderSelectView
import prirelor.gmmp.R
import prirelor.gmmp.ui.base.BasePresenter
import prirelor.gmmp.ui.shared.behavior.lifecycle.LifecycleBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.recycler.RecyclerBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.toolbar.ToolbarBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.transition.TransitionBehavior
import items.FolderItem
import prefs.PrefKeys
import rx.FlowCollector
import java.io.File

class FolderSelectPresenter(context: Context, extras: Bundle) :
    BasePresenter<FolderSelectView>(context) {
    /**
     * Property initializers run before the init block below, so state already exists when init
     * adds metadata lines and the title. A missing defaults list yields an empty set, and toSet
     * drops duplicate paths.
     */
    val state = FolderSelectState(
        prefKey = extras.getString("folderSelect_prefKey", ""),
        defaultFolders = (extras.getStringArrayList("folderSelect_prefDefaults") ?: emptyList<String>()).toSet()
    )

    override val layoutId = R.layout.frag_folder_select

    override fun onAttach(owner: LifecycleOwner) {
        // Each emission replaces the whole list. The set is sorted by path string, so {"/b", "/a"}
        // becomes "/a" then "/b", and each path is wrapped in a File with a null second argument.
        // Emissions are dropped while view is null.
        FlowCollector.subscribe(LiveDataFlows.bindPreference(state.folders, owner)) { folders: Set<String> ->
            view?.setFolders(
                folders.sorted().map { FolderItem(File(it), null) },
                state.metadataLines
            )
        }
    }

    override fun onStart(owner: LifecycleOwner) {
        view?.toolbar?.title = state.title
        view?.refresh()
    }

    override fun onViewAttached() {
        super.onViewAttached()

        // With no view attached, no behaviors are registered at all; vh gives the constructors
        // below a non-null view.
        val vh = view ?: return

        // The handler holds this presenter, so a folder picked from the menu reaches state.folders
        // and comes back through the onAttach subscription.
        addBehavior(MenuBehavior::class,
            FolderSelectMenuBehavior(context, state, FolderSelectionHandler(this)))

        addBehavior(LifecycleBehavior::class,
            ToolbarBehavior(this, vh))

        addBehavior(LifecycleBehavior::class,
            RecyclerBehavior(context, vh, state))

        addBehavior(ContextMenuBehavior::class,
            ContextMenuBehavior(context, R.menu.menu_gm_context_folder_select))

        addBehavior(FilterMetadataKey::class,
            FolderFilterBehavior(state))

        addBehavior(LifecycleBehavior::class,
            TransitionBehavior(state))
    }

    init {
        // The same metadata line definition is used for all four lines
        val metadataLine = PrefKeys.metadataLinesOf(0, "<wrap><align=left><typeface=sans-serif><size=16>%fp%")

        // addAll appends to whatever metadataLines already holds rather than replacing it.
        state.metadataLines.addAll(listOf(
            metadataLine,
            metadataLine,
            metadataLine,
            metadataLine))

        // A missing title extra falls back to the default given here; onStart copies this value to
        // the toolbar.
        state.title = extras.getString("folderSelect_title", "")
    }

    class Factory : PresenterFactoryBase<FolderSelectPresenter>()
}
