/*
 * Routes one callback entry point to one of eighteen branches picked by the constructor's kind,
 * with unchecked casts of both target and argument that make a mismatched pairing fail at call
 * time. The branches act on presenters, dialogs, notifications, audio effects and cast playback.
 * Kinds 0 through 16 each have their own branch, and every other value falls to the widget setup
 * branch. Kinds 0 and 2 return a value, and the rest return Unit.
 */
package app.functions

import android.app.Notification
import android.content.Context
import android.graphics.Color
import android.view.View
import browser.BrowserItem
import browser.BrowserPresenter
import casting.CastPlayback
import casting.ResultCallbackAdapter
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.getCustomView
import com.google.android.gms.cast.MediaLoadRequestData
import content.ContentBehavior
import audio.effects.LoudnessEffect
import app.util.AppUtils as ColorUtil
import app.event.EditButtonDefinitionDialogEvent as EditButtonsEvent
import events.ServiceState
import events.ViewModeChangedEvent
import executors.BackgroundExecutor
import app.text.NameUtils as TextJoiner
import gestures.GestureSettingsPresenter
import prirelor.gmmp.R
import prirelor.gmmp.ui.main.MainActivity
import prirelor.gmmp.ui.shared.view.EditMediaButtonView
import prirelor.gmmp.ui.shared.view.MetadataTextView
import prirelor.gmmp.ui.widget.WidgetSetupActivity
import java.util.ArrayList
import library.LibraryPresenter
import listing.FooterBehavior
import listing.HeaderBehavior
import listbehaviors.ListBehavior
import lists.ItemListView
import prirelor.gmmp.util.Logger
import pd.MenuBehavior
import notifications.NotificationController
import options.OptionPresenter
import panels.PanelFragment
import placeholders.PlaceholderBehavior
import playlists.PlaylistPresenter
import queue.QueuePresenter
import support.ContextTask
import prirelor.gmmp.ui.shared.behavior.lifecycle.toolbar.ToolbarBehavior
import viewmode.ViewModePresenter
import viewmode.ViewModeToolbarBehavior
import web.LinkOpener
import org.greenrobot.eventbus.EventBus

// Runs one of several callbacks, chosen by kind, against the target.
class UiActionDispatcher(
    val target: Any?,
    val kind: Int,
) : Callback {
  override fun invoke(p1: Any?): Any? {
    when (kind) {
      0 -> {
        val darkMode = p1 as Int

        // Black contrasts with a light background color and white with a dark one, and the chosen
        // color is the default when toolbar_icon_color is unset.
        val color = if (ColorUtil.isLightColor(darkMode)) {
          Color.BLACK
        } else {
          Color.WHITE
        }

        return (target as Aesthetic).preferences().getInt(color, "toolbar_icon_color").asObservable()
      }
      1 -> {
        val clearBackStack = p1 as List<BrowserItem>
        val plugin = (target as BrowserPresenter).view as ItemListView<BrowserItem>?
        if (plugin != null) {
          plugin.setItems(
              clearBackStack
          )
        }
        return Unit
      }
      2 -> return TextJoiner.concat(target as String, p1 as String)
      3 -> {
        val callback = p1 as Int
        val fragment = target as LibraryPresenter
        // The reload runs before refreshMenu, so the menu is rebuilt after the data.
        fragment.reload()
        fragment.refreshMenu()
        return Unit
      }
      4 -> {
        // The dialog argument is ignored, and only the activity is needed to open the page.
        p1 as MaterialDialog?
        LinkOpener.open(
            target as MainActivity,
            "https://docs.example/p/manage-external-storage-permission.html"
        )
        return Unit
      }
      5 -> {
        val clearBackStack = p1 as Boolean
        val fragment = target as PanelFragment

        // A true argument forces the panel visible even when it is otherwise hidden, and with no
        // panel view neither visibility is set.
        if (clearBackStack || fragment.isPanelVisible()) {
          fragment.panelView()?.visibility = View.VISIBLE
        } else {
          fragment.panelView()?.visibility = View.GONE
        }

        return Unit
      }
      6 -> {
        val viewId = p1 as Int
        (target as GestureSettingsPresenter).setGestureAction(viewId, "long_press_1")
        return Unit
      }
      7 -> {
        p1 as Int
        val presenter = target as ViewModePresenter
        // All six behaviors are detached before reload, and the list behavior found afterwards
        // gets the current view mode, with an expanded flag that defaults to true when isExpanded
        // gives null.
        presenter.removeBehavior(ToolbarBehavior::class, ViewModeToolbarBehavior::class)
        presenter.removeBehavior(ToolbarBehavior::class, MenuBehavior::class)
        presenter.removeBehavior(ContentBehavior::class, ListBehavior::class)
        presenter.removeBehavior(ContentBehavior::class, HeaderBehavior::class)
        presenter.removeBehavior(ContentBehavior::class, FooterBehavior::class)
        presenter.removeBehavior(ContentBehavior::class, PlaceholderBehavior::class)
        presenter.reload()
        val listBehavior = presenter.listBehavior()
        if (listBehavior != null) {
          val isEnabled = presenter.listBehavior()?.isExpanded() ?: true
          listBehavior.update(presenter.state.viewMode(), isEnabled)
        }
        // The change event is posted last, so listeners run after the reload and list update.
        EventBus.getDefault().post(ViewModeChangedEvent())
        return Unit
      }
      8 -> {
        val files = p1 as Context
        // The list target and the context are handed to a ContextTask with code 0, which runs on
        // the background executor rather than the calling thread.
        BackgroundExecutor.execute(ContextTask(0, target as ArrayList<*>, files))
        return Unit
      }
      9 -> {
        val callback = p1 as MaterialDialog
        // The safe cast skips the callback when the dialog has no such view or it is another type.
        val callback1 = callback.getCustomView().findViewById<View>(
            R.id.meta_edit_button) as? EditMediaButtonView

        if (callback1 != null) {
          ((target as EditButtonsEvent).callback as (Any?, Any?) -> Any?)
              .invoke(target.buttonId, callback1.createConfig(true))
        }

        return Unit
      }
      10 -> {
        val length = p1 as Int
        (target as QueuePresenter).reload()
        return Unit
      }
      11 -> {
        val text = p1 as String?
        val callback = target as OptionPresenter
        callback.handleInput(callback.state.selected)
        return Unit
      }
      12 -> {
        val length = p1 as Int?
        (target as MetadataTextView).update()
        return Unit
      }
      13 -> {
        val preset = target as LoudnessEffect
        // This local target is the gain from p1 and shadows the constructor property.
        val target = p1 as Int
        try {
          preset.loudnessEnhancer.setTargetGain(target)
        } catch (th: Throwable) {
          Logger.error("safeRun", th.message, th)
        }
        return Unit
      }
      14 -> {
        p1 as Int
        (target as PlaylistPresenter).reload()
        return Unit
      }
      15 -> {
        val notification = p1 as Notification
        val manager = target as NotificationController
        // The notification is stored even when the helper is disabled and nothing is shown.
        manager.notification = notification
        val manager1 = manager.helper
        if (manager1.enabled) {
          // Cancel and notify use the same id 2, so notify replaces that notification and cancel
          // removes it. It is cancelled only when it need not stay visible and the service state
          // is not 2.
          if (!manager1.keepVisible && ServiceState.current() != 2) {
            manager1.notificationManager?.cancel(null, 2)
          } else {
            manager1.notificationManager?.notify(2, notification)
          }
        }
        return Unit
      }
      16 -> {
        val (request, startIndex, customData) = p1 as Triple<MediaLoadRequestData, Int, Int>
        val helper = target as CastPlayback
        // Start index and position are stored before the load is issued, and load errors go to
        // reportError.
        helper.startIndex = startIndex.toInt()
        helper.startPosition = customData.toInt()
        helper.remoteMediaClient()?.load(request)
            ?.setResultCallback(ResultCallbackAdapter(helper::reportError))
        // The status update and clearing of pendingLoad happen even when no remote media client
        // exists and nothing was loaded.
        helper.clientCallback.onStatusUpdated()
        helper.pendingLoad = null
        return Unit
      }
      else -> {
        // Every kind not matched above ends here and opens the second widget setup choice dialog.
        p1 as Unit?
        (target as WidgetSetupActivity).presenter?.showChoiceDialog(R.id.widget_setup_option_2)
        return Unit
      }
    }
  }
}
