/*
 * Reads its settings from a Bundle into a MetadataSelectState. On start it loads the bundled
 * category list and a user-editable metadata file, then shows the selected category's items in the
 * view. Menu actions open a file chooser, empty the file's category, drop stored choices or open a
 * creator screen. The same state object is shared with the grid refresher, menu action and
 * backstack store registered in initialize. The add-category menu entry is registered or removed
 * whenever the current category moves onto or off the file category.
 */
package app.metadata

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import androidx.lifecycle.LifecycleOwner
import app.actions.ResourceUtils
import app.async.Task
import app.async.background.TaskSchedulers
import app.async.functions.ErrorHandlers
import app.async.observers.ResultObserver
import app.async.ops.MappedTask
import app.async.ui.UiScheduler
import app.backstack.BackstackStore
import app.viewmodel.BaseAdViewModel
import app.disposal.AutoDisposal
import app.disposal.scoped.ScopedTask
import events.CategorySelectedEvent as CategoryChangedEvent
import app.event.FileChooserDialogEvent
import events.MetadataResetEvent
import org.greenrobot.eventbus.EventBus as EventDispatcher
import query.FilterMapper
import app.grid.GridRefresher
import app.lifecycle.scope.LifecycleScopes
import logging.LogUtils
import app.menu.MenuUpdater
import app.menu2.MenuBinding
import app.menu2.MenuHost
import contextmenu.ContextMenuBehavior as AddCategoryItem
import app.nav.screens.MetadataCreatorScreen
import settings.AppPreferences
import app.ui.base.BasePresenter
import app.ui.base.PresenterViewModel
import app.ui.menu2.ActionHandler
import app.ui.menu2.QueueItemMenuAction
import helpers.IntentHelpers as AppUtils
import prirelor.gmmp.R
import prirelor.gmmp.ui.main.talledex.TalleDexActivity
import java.io.File

class MetadataSelectFragment2(context: Context, bundle: Bundle)
    : BasePresenter<MetadataCallbacks>(context) {
    
    /**
     * Missing bundle keys fall back to the shown defaults, so an absent illegal-vars array yields
     * an empty set and an absent fragment_type leaves fragmentType null.
     */
    val state = MetadataSelectState(
            bundle.getString("metadataSelect_prefKey", ""),
            bundle.getInt("metadataSelect_viewMode", 15),
            bundle.getInt("metadataSelect_contentResId", -1),
            bundle.getString("metadataSelect_categoryIndexKey", ""),
            bundle.getStringArray("metadataSelect_illegalVars")?.toSet() ?: setOf(),
            bundle.getString("metadataSelect_filename", "/player/custom_metadata.json"),
            bundle.getString("fragment_type")
    )

    override fun onStart(owner: LifecycleOwner) {
        // The file is read and the list built only on the first start, or after the add-metadata
        // action clears the cache.
        if (state.cachedMetadataModel == null) {
            state.metadataFile.load()
            state.cachedMetadataModel = MetadataList(
                    context,
                    state.contentResId
            )
        }
        
        refreshAddCategoryItem()

        val categories = state.getCategories()
        // categoryIndex is persisted with a default of 5, so it can exceed the list: with 3
        // bundled categories plus the file category (size 4), an index of 5 falls back to 0.
        if (state.categoryIndex >= categories.size) {
            state.categoryIndex = 0
        }

        view?.updateItems(state.categoryIndex, categories)
    }

    override fun initialize() {
        super.initialize()

        val view = this.view
        if (view != null) {
            registerItem(BaseAdViewModel::class, MenuUpdater(this, view))
            registerItem(BaseAdViewModel::class, GridRefresher(context, view, state))
            registerItem(ActionHandler::class, QueueItemMenuAction(state, { selectCategory(state.categoryIndex) }))
            registerItem(MenuHost::class, MenuBinding(
                    R.menu.menu_metadata_select,
                    actions = mapOf(
                            Pair(R.id.menu_loadfile, {
                                if (this@MetadataSelectFragment2.view != null) {
                                    // The chooser starts at external storage and hands the picked
                                    // file to importFile; fragmentType travels as the event text.
                                    val event = FileChooserDialogEvent(
                                            Environment.getExternalStorageDirectory(), FilterMapper(12),
                                            callback = ::importFile)
                                    event.text = state.fragmentType
                                    EventDispatcher.getDefault().post(event)
                                }
                            }),
                            Pair(R.id.menu_infocustom, {
                                AppUtils.openUrl(context, "https://forum.example/thread/1066/custom-metadata-info")
                            }),
                            Pair(R.id.menu_removecats, {
                                // The file is saved after clearing so the removal persists.
                                // selectedLines is cleared too, because this entry is only visible
                                // while the file category is the one shown.
                                with(state.metadataFile) {
                                    items.clear()
                                    save()
                                }
                                
                                state.selectedLines.clear()
                                this@MetadataSelectFragment2.view?.showItems(state.selectedLines, state.pendingImports, state.viewMode)
                            }),
                            Pair(R.id.menu_reset, {
                                // These keys match the portrait and landscape ObjectPreference
                                // entries in MetadataSelectState; without a pref key the entry is
                                // hidden and nothing is removed.
                                if (state.hasPrefKey) {
                                    with(AppPreferences.getPrefs().edit()) {
                                        remove(state.prefKey)
                                        remove(state.prefKey + "_landscape")
                                        apply()
                                    }

                                    EventDispatcher.getDefault().post(MetadataResetEvent())
                                }
                            }),
                            Pair(R.id.menu_addmetadata, {
                                // This runs before the cache is cleared, because getCategories
                                // returns an empty list once it is null. The null cache makes the
                                // next onStart reload the file and rebuild the list.
                                selectCategory(state.lastCategoryIndex)
                                state.cachedMetadataModel = null

                                val filename = state.filename
                                val illegalVars = state.illegalVars

                                // The two widget layouts open the creator in a new activity, with
                                // the illegal variables and file name as extras; every other
                                // layout posts the creator screen as an event.
                                when (state.contentResId) {
                                    R.raw.metadata_select_widget_2, R.raw.metadata_select_widget_4 -> {
                                        val view = this@MetadataSelectFragment2.view
                                        if (view != null) {
                                            val intent = Intent(context, TalleDexActivity::class.java)
                                            intent.putExtra("fragment_type", "fragment_metadataCreator")
                                            intent.putExtra("scrollable", false)
                                            intent.putExtra("metadataSelect_illegalVars", illegalVars.toTypedArray())
                                            intent.putExtra("metadataSelect_filename", filename)
                                            view.startActivity(intent)
                                        }
                                    }
                                    else -> {
                                        EventDispatcher.getDefault().post(MetadataCreatorScreen(illegalVars.toTypedArray(), filename))
                                    }
                                }
                            })
                    ),
                    menuCallback = {
                        if (state.categoryIndex != state.lastCategoryIndex) {
                            // Removing categories only affects the file category, so the entry is
                            // hidden while a bundled category is shown.
                            it.findItem(R.id.menu_removecats)?.isVisible = false
                        }
                        
                        if (!state.hasPrefKey) {
                            it.findItem(R.id.menu_reset)?.isVisible = false
                        }
                    }
            ))
            registerItem(BaseAdViewModel::class, BackstackStore(state))
        }
    }

    override val layoutResId: Int
        get() = R.layout.fragment_metadata_select
    
    /**
     * Copies the chosen category's models into selectedLines and shows them. The add-category
     * entry is refreshed only when the index changes. An index past the end only logs a warning,
     * yet the category-changed event is posted either way. For example, with 4 categories
     * selectCategory(3) shows the file's items and selectCategory(4) logs.
     */
    fun selectCategory(categoryIndex: Int) {
        val categories = state.getCategories()
        
        if (categoryIndex < categories.size) {
            if (state.categoryIndex != categoryIndex) {
                state.categoryIndex = categoryIndex

                refreshAddCategoryItem()
            }
            
            val selectedLines = state.selectedLines
            
            // The same list object is refilled rather than replaced, so anything holding
            // state.selectedLines sees the new contents.
            selectedLines.clear()
            selectedLines.addAll(categories[categoryIndex].models)

            view?.showItems(selectedLines, state.pendingImports, state.viewMode)
        } else {
            LogUtils.logWarning(this, "Category index $categoryIndex does not exist")
        }
        
        EventDispatcher.getDefault().post(CategoryChangedEvent())
    }

    fun refreshAddCategoryItem() {
        // Only the last category, the one read from the metadata file, offers the add action
        if (state.categoryIndex == state.lastCategoryIndex) {
            val text = ResourceUtils.getString(R.string.add_category)
            registerItem(AddCategoryItem::class, AddCategoryItem(context, R.menu.menu_metadata_add_category, title = text))
        } else {
            // Leaving the file category removes the entry, so it does not linger in the menu for
            // bundled categories.
            removeHandlers(AddCategoryItem::class, AddCategoryItem::class)
        }
    }

    /**
     * Runs MetadataImporter on the background scheduler and delivers the result on the UI
     * scheduler. The task is bound to the current lifecycle owner's scope, and the call does
     * nothing when no owner is set. On success the file category is selected.
     */
    fun importFile(file: File) {
        lifecycleOwner?.also { owner ->
            val scopeProvider = LifecycleScopes.from(owner.lifecycle)
            ScopedTask(
                    MappedTask(Task.of(file).scheduleOn(TaskSchedulers.BACKGROUND), MetadataImporter<File, Int>(file, this))
                            .scheduleOn(UiScheduler.get()),
                    AutoDisposal.bind(scopeProvider).scope
            ).subscribe(ResultObserver({ refreshAddCategoryItem(); selectCategory(state.lastCategoryIndex) }, ErrorHandlers.MISSING))
        }
    }

    class Factory : PresenterViewModel<MetadataSelectFragment2>()
}
