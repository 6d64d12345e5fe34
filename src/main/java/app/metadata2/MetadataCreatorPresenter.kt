/*
 * Drives the metadata creator list. The data source is built from fragment arguments, and
 * initialize registers the menu, grid, fab, back-stack and sort handlers once a view is set. Each
 * lifecycle binding pushes the creator rows to the view. Saving joins every row's metadata line
 * into one new model, then either posts an error dialog naming the disallowed variables or appends
 * the model to the metadata store and posts a close event.
 */
package app.metadata2

import app.ui.menu2.ActionHandler
import app.ui.menu2.MediaItemMenuAction
import app.viewmodel.BaseAdViewModel
import android.content.Context
import android.os.Bundle
import androidx.lifecycle.LifecycleOwner
import app.backstack.BackstackStore
import app.ui.base.PresenterViewModel
import core.AppContext
import events.CloseEvent
import app.event.AlertDialogEvent as TextHolder
import app.dispatch2.FabHost
import app.dispatch2.FabShowAction
import prirelor.gmmp.R
import app.grid.GridRefresher
import app.ui.menu.HelpMenuProvider
import app.menu2.MenuBinding
import app.menu.MenuUpdater
import app.menu.ScrollableView
import app.menu2.MenuHost
import app.widgets.ListItem as MetadataModel
import app.talledex.TalleDexCloseEvent
import org.greenrobot.eventbus.EventBus
import app.text.Strings
import app.list.BaseEventPresenter
import app.list.SectionModel
import contextmenu.ContextMenuBehavior as SortMenu

class MetadataCreatorPresenter(context: Context,
                               arguments: Bundle?)
    : BaseEventPresenter<MetadataCreatorModel, MetadataCreatorDataSource>(context) {

    class ViewModelFactory : PresenterViewModel<MetadataCreatorPresenter>()

    override val viewModel: MetadataCreatorDataSource
        get() = model

    /**
     * With no arguments the filename is empty, no variable is disallowed and the fragment type is
     * null, which later picks the plain close event.
     */
    val model = MetadataCreatorDataSource(
            arguments?.getString("metadataSelect_filename", "") ?: "",
            arguments?.getStringArray("metadataSelect_illegalVars")?.toSet() ?: emptySet(),
            arguments?.getString("fragment_type"))

    override val layoutResId: Int
        get() = R.layout.adapter_metadata_item

    override fun initialize() {
        super.initialize()

        // Nothing is registered when no view is set yet; the casts rely on the view being the
        // fragment, which implements both ScrollableView and FabHost.
        view?.also { sectionView ->
            registerItem(BaseAdViewModel::class, MenuUpdater(this, sectionView as ScrollableView))
            registerItem(BaseAdViewModel::class, GridRefresher(context, sectionView, model))
            registerItem(ActionHandler::class, MediaItemMenuAction(model, ::onRefresh))
            registerItem(BaseAdViewModel::class, FabShowAction(sectionView as FabHost, app.info.view.FileLazyInitializer(this, 4), null))
            registerItem(BaseAdViewModel::class, BackstackStore(model))
            registerItem(SortMenu::class,
                    SortMenu(context, R.menu.sort_by_menu_custom_metadata))
            // Ties the apply item of the creator menu to onSave.
            registerItem(MenuHost::class, MenuBinding(R.menu.menu_metadata_creator, mapOf(Pair(R.id.menu_metadata_modify_apply, ::onSave)), null))
            registerItem(MenuHost::class, HelpMenuProvider(context, "https://help-pages.example/p/custom-metadata-creator.html", false, true))
        }
    }

    override fun reloadData() {
    }

    override fun bindLifecycle(owner: LifecycleOwner) {
        // Replaces the base binding with a direct push of the current rows.
        onRefresh()
    }

    fun onRefresh() {
        // A fresh mutable copy is passed, so the view never holds the data source's own list.
        view?.setItems(model.creatorModels.toMutableList())
    }

    override fun bindObservers(owner: LifecycleOwner) {
        // Installed before the base binding runs, so that binding finds the override already in
        // the map.
        model.metadataModelOverrides[1] = listOf(MetadataModel(8).apply {
            addLine("<align=left><typeface=sans-serif><size=14>%nm%")
        })

        super.bindObservers(owner)
    }

    private fun onSave() = model.run {
        val parsedModel = MetadataModel(0)

        // Lines are added in row order, so the saved model keeps the list's order.
        for (query in creatorModels) {
            parsedModel.addLine(query.metadataLine)
        }

        val illegalMap = parsedModel.getIllegalVariables(illegalVars)
        val parentPackage = fragmentType

        when {
            illegalMap.isNotEmpty() -> // Some lines use variables that are not allowed here.
                EventBus.getDefault().post(
                        TextHolder(
                                Strings.get(R.string.header_error),
                                String.format(
                                        AppContext.resources?.getString(R.string.msg_unable_to_save_metadata_1) ?: "",
                                        String.format(Strings.get(R.string.illegal_metadata_vars), illegalMap.toList().joinToString())
                                ),
                                // Positive button.
                                Strings.get(R.string.action_ok),
                                {}
                        ).apply {
                            text = parentPackage
                        })
            else -> {
                // Runs only once no disallowed variable was found.
                parsedModel.finalizeLines()

                metadataStore.apply {
                    // The store is reloaded before the append and saved after it.
                    load()
                    items.add(parsedModel)
                    save()
                }

                // A known fragment type closes through its own event; otherwise the generic close
                // event is sent.
                EventBus.getDefault().post(
                        if (parentPackage != null)
                            TalleDexCloseEvent(parentPackage)
                        else
                            CloseEvent())
            }
        }
    }
}
