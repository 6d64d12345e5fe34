/*
 * Sets up the queue screen's presenter. Once a view is set, it puts the shared view mode in
 * display mode 1 and registers menu, selection, sort, toolbar and backstack handlers, each keyed
 * by a type. It then attaches those handlers to the view and starts the behaviors. Several
 * handlers share a key: four are registered under MenuHost and three under BaseAdViewModel.
 */
package app.queue2

import app.backstack.BackstackStore
import app.ui.menu.HelpMenuProvider as QueueHelpProvider
import app.menu2.MenuHost
import app.menu.MenuUpdater
import app.player.ui.PlayerScreen
import app.player.ui.QueueContract
import app.player.ui.QueueMenuProvider
import app.ui.base.PresenterViewModel
import app.common.AppUtils
import app.viewmodel.BaseAdViewModel
import app.behavior.list.ListBehavior as SelectionActionCallback
import metadata.MetadataMenuHandler as SleepTimerMenuProvider
import app.ui.menu2.ActionHandler
import app.ui.menu2.SortMenuAction
import contextmenu.ContextMenuBehavior as ToolbarMenuProvider
import app.preferences.ViewModeMenuCallback
import android.content.Context
import prirelor.gmmp.R

/**
 * Presenter da tela da fila.
 */
class QueueEditorFragment(context: Context) : PlayerScreen(context) {

  override val layoutResId = R.layout.queue_editor

  override fun onViewSet() {
    // This one mode object goes to the view-mode menu, selection, sort and backstack handlers, so
    // all of them start with display mode 1.
    val mode = viewMode.apply { displayMode = 1 }

    // Handlers are registered only when queueContract is a QueueContract; otherwise only
    // startBehaviors runs.
    val contract = view as? QueueContract
    if (contract != null) {
      registerItem(
        MenuHost::class,
        ViewModeMenuCallback(R.menu.menu_queue_view_mode, mode)
      )

      // The method references give the menu provider the presenter's own save and
      // duplicate-removal actions to call later.
      registerItem(
        MenuHost::class,
        QueueMenuProvider(::saveTo, ::onRemoveDuplicatesSelected)
      )

      registerItem(
        MenuHost::class,
        SleepTimerMenuProvider(AppUtils.createQueueStateModel())
      )

      registerItem(
        MenuHost::class,
        QueueHelpProvider(context, QUEUE_HELP_URL, true)
      )

      registerItem(
        BaseAdViewModel::class,
        SelectionActionCallback(
          context, contract, mode, host = this, callForSort = true
        )
      )

      registerItem(ActionHandler::class, SortMenuAction(contract, mode))

      registerItem(
        BaseAdViewModel::class,
        MenuUpdater(this, contract)
      )

      registerItem(ToolbarMenuProvider::class, ToolbarMenuProvider(context, R.menu.menu_queue_item))

      registerItem(BaseAdViewModel::class, BackstackStore(mode))

      // Called once, after all nine registrations, and only for a QueueContract view.
      attachBehaviors(contract)
    }

    startBehaviors()
  }

  /** ViewModel que guarda o presenter da fila. */
  class ViewModelFactory : PresenterViewModel<QueueEditorFragment>()

  /**
   * Holds the help page address given to the help menu provider.
   */
  private companion object {
    private const val QUEUE_HELP_URL =
      "https://help.example/p/help-queue.html"
  }
}
