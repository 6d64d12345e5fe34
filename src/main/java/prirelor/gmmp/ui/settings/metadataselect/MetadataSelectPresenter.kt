/*
 * Drives a screen where the user picks metadata keys grouped into categories, and keeps all its
 * state in a settings object built from the launch bundle. When the view attaches, it registers
 * toolbar, recycler, filter, menu and transition behaviors, and the filter and menu callbacks lead
 * back into selectCategory, which swaps the shown default keys and refreshes the list. onStart
 * builds the category loader only when it is missing, resets an out-of-range selected index to
 * zero and reports the selection to the view. updateContextMenu has to run after any change of the
 * selected index so that the context menu exists only on the custom category.
 */
package prirelor.gmmp.ui.settings.metadataselect

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import androidx.core.content.edit
import androidx.lifecycle.LifecycleOwner
import contextmenu.ContextMenuBehavior
import dialogs.ShowMetadataCreatorEvent
import org.greenrobot.eventbus.EventBus
import events.CategorySelectedEvent
import events.MetadataResetEvent
import events.SelectFileEvent
import app.ui.base.PresenterViewModel as PresenterFactoryBase
import filter.MetadataFilterBehavior
import prirelor.gmmp.R
import prirelor.gmmp.ui.base.BasePresenter
import prirelor.gmmp.ui.main.talledex.TalleDexActivity
import prirelor.gmmp.ui.shared.behavior.lifecycle.LifecycleBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.recycler.RecyclerBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.toolbar.ToolbarBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.transition.TransitionBehavior
import app.logging.logMessage
import pd.FilterMetadataKey
import pd.MenuBehavior
import menu.MenuBehaviorConfig
import metadata.MetadataCategoryLoader
import metadata.MetadataFileFilter
import metadata.MetadataImportHandler
import metadata.MetadataSelectSettings
import metadata.MetadataSelectView
import prefs.SettingsStore
import strings.toStringF
import web.openUrl

class MetadataSelectPresenter(context: Context, bundle: Bundle)
    : BasePresenter<MetadataSelectView>(context) {

    /**
     * Each value falls back to a default when the bundle lacks its key, so a missing
     * illegal-variables array becomes an empty set and the fragment type can stay null.
     */
    val settings: MetadataSelectSettings = MetadataSelectSettings(
            bundle.getString("metadataSelect_prefKey", ""),
            bundle.getInt("metadataSelect_viewMode", 15),
            bundle.getInt("metadataSelect_contentResId", -1),
            bundle.getString("metadataSelect_categoryIndexKey", ""),
            bundle.getStringArray("metadataSelect_illegalVars")?.toSet() ?: emptySet<String>(),
            bundle.getString("metadataSelect_filename", "/gmmp/custom_metadata.json"),
            bundle.getString("fragment_type"),
    )

    val layoutResId = R.layout.frag_metadata_select

    override val layoutId get() = layoutResId

    /**
     * An empty subclass that binds the aliased factory base to this presenter type.
     */
    class Factory : PresenterFactoryBase<MetadataSelectPresenter>()

    override fun onStart(lifecycleOwner: LifecycleOwner) {
        with(settings) {
            // The add action sets fileSelector to null, so the next onStart after it initialises
            // the metadata items again and creates a new loader.
            if (fileSelector == null) {
                fileNames.initializeMetadataItems()
                fileSelector = MetadataCategoryLoader(context, contentLayoutId)
            }

            // This runs before the bound check below, so it sees the stored index even when that
            // index is out of range.
            updateContextMenu()

            // The list is read once into a local so the bound check and the view call use the same
            // list.
            val categories = categories
            // For example, a stored index of 5 with 3 categories resets to 0.
            if (selectedCategoryIndex >= categories.size)
                selectedCategoryIndex = 0

            view?.onSelectionChanged(selectedCategoryIndex, categories)
        }
    }

    override fun onViewAttached() {
        super.onViewAttached()

        view?.apply {
            // The recycler, filter and transition behaviors all receive the same settings instance
            // that this presenter changes.
            addBehavior(LifecycleBehavior::class, ToolbarBehavior(this@MetadataSelectPresenter, host = this))
            addBehavior(LifecycleBehavior::class, RecyclerBehavior(context, this, settings))
            // When the filter changes, selecting the current index again refills defaultItems from
            // that category and refreshes the list.
            addBehavior(FilterMetadataKey::class, MetadataFilterBehavior(settings) {
                selectCategory(settings.selectedCategoryIndex)
            })

            // Each menu item id maps to its action, and the trailing lambda runs against the menu
            // to hide items that do not apply.
            addBehavior(MenuBehavior::class, MenuBehaviorConfig(R.menu.menu_gm_metadata_select,
                    mapOf(
                            R.id.menuImport to {
                                view?.apply {
                                    // Posts a file picker request that starts at external storage,
                                    // uses MetadataFileFilter as its filter and hands the result
                                    // to a MetadataImportHandler bound to this presenter; the
                                    // picker's display name is the fragment type.
                                    EventBus.getDefault().post(SelectFileEvent(Environment.getExternalStorageDirectory(),
                                            MetadataFileFilter,
                                            MetadataImportHandler(this@MetadataSelectPresenter)).apply {
                                                filenameForDisplay = settings.fragmentType
                                            })
                                }
                            },

                            R.id.menuHelp to {
                                context.openUrl("https://forum.example/thread/1066/custom-metadata-info")
                            },

                            R.id.menuDeleteAll to {
                                // Clears and saves the stored custom items, then empties
                                // defaultItems and sends that empty list to the view with the
                                // current selection and view mode.
                                settings.fileNames.metadataItems.clear()
                                settings.fileNames.saveMetadataItems()

                                with(settings.defaultItems) {
                                    clear()
                                    view?.updateList(this, settings.selectedMetadata, settings.viewMode)
                                }
                            },

                            R.id.menuReset to {
                                with(settings) {
                                    // Without allowDelete the action does nothing, and the menu
                                    // lambda below also hides it. Otherwise the base key and its
                                    // "_landscape" companion are removed in one edit before
                                    // MetadataResetEvent is posted.
                                    if (allowDelete) {
                                        SettingsStore.settings.edit {
                                            remove(key)
                                            remove(key + "_landscape")
                                        }

                                        EventBus.getDefault().post(MetadataResetEvent())
                                    }
                                }
                            },

                            R.id.menuAdd to {
                                with(settings) {
                                    // Switches to the custom category first, so the context menu
                                    // and list already show it when the creator opens.
                                    selectCategory(customCategoryIndex)

                                    fileSelector = null
                                    val fileName = customMetadataFilename
                                    // Converted to an array for the intent extra and the event.
                                    val innerFilenames = illegalVariables.toTypedArray()

                                    // The widget content layouts open the creator in a separate
                                    // TalleDexActivity. Every other layout posts an event
                                    // instead.
                                    when (contentLayoutId) {
                                        R.raw.metadata_select_widget_4,
                                        R.raw.metadata_select_widget_2 -> {
                                            view?.apply {
                                                // The extra keys match the bundle keys read into
                                                // settings above.
                                                startActivity(Intent(context, TalleDexActivity::class.java).apply {
                                                    putExtra("fragment_type", "fragment_metadataCreator")
                                                    putExtra("scrollable", false)
                                                    putExtra("metadataSelect_illegalVars", innerFilenames)
                                                    putExtra("metadataSelect_filename", fileName)
                                                })
                                            }
                                        }
                                        else ->
                                            EventBus.getDefault().post(ShowMetadataCreatorEvent(innerFilenames, fileName))
                                    }
                                }
                            }
                    ),

                    {
                        // Hides the actions that do not apply to the current category
                        with(settings) {
                            // Delete-all stays visible only on the custom category. Reset is
                            // hidden whenever allowDelete is false.
                            if (selectedCategoryIndex != customCategoryIndex)
                                findItem(R.id.menuDeleteAll)?.apply {
                                    isVisible = false
                                }

                            if (!allowDelete) {
                                findItem(R.id.menuReset)?.apply {
                                    isVisible = false
                                }
                            }
                        }
                    }
                )
            )

            addBehavior(LifecycleBehavior::class, TransitionBehavior(settings))
        }
    }

    /**
     * An index past the end only logs and leaves the state as it is. CategorySelectedEvent is
     * still posted in every case. For a valid index, the context menu is refreshed only when the
     * index actually changes, but defaultItems is always refilled from the category's default keys
     * and sent to the view. For example, calling this with the current index still reloads the
     * list, which the filter callback relies on.
     */
    fun selectCategory(index: Int) {
        with(settings) {
            val categories = categories

            if (index < categories.size) {
                if (index != selectedCategoryIndex) {
                    selectedCategoryIndex = index
                    updateContextMenu()
                }

                defaultItems.apply {
                    clear()
                    addAll(categories[index].defaultMetadataKeys)
                }
                view?.updateList(defaultItems, selectedMetadata, viewMode)
            } else {
                this@MetadataSelectPresenter.logMessage("Category index $index does not exist")
            }
        }

        EventBus.getDefault().post(CategorySelectedEvent())
    }

    /**
     * The selected index is compared with customCategoryIndex on every call. Only the custom
     * category gets a context menu behavior, titled with the displayed-metadata string. Any other
     * index removes the ContextMenuBehavior.
     */
    fun updateContextMenu() {
        with(settings) {
            when (selectedCategoryIndex) {
                customCategoryIndex -> {
                    addBehavior(ContextMenuBehavior::class, ContextMenuBehavior(
                            context,
                            R.menu.menu_gm_context_metadata_select, title = R.string.displayed_metadata.toStringF()))
                }
                else ->
                    removeBehaviors(ContextMenuBehavior::class,
                            ContextMenuBehavior::class)
            }
        }
    }
}
