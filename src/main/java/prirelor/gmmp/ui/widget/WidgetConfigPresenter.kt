/*
 * Runs the setup screen for a home-screen widget. A single ColorState holds the widget's config
 * and the current track data, and the ColorPickerView shows a live preview built from it.
 * pauseObservers loads the track from sticky EventBus events, presets a cancelled result and
 * redraws. The control handlers and choice dialogs change state.config, then redraw all or part of
 * the preview. onSave stores the config as JSON in preferences, returns RESULT_OK with the widget
 * id, and posts a WidgetUpdateEvent naming the provider class that matches the previewed layout.
 */
package prirelor.gmmp.ui.widget

import app.viewmodel.BaseAdViewModel
import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import art.Artwork as CoverArt
import android.app.WallpaperManager
import app.colorpicker.ColorSelectHandler
import app.callbacks.PlayerCallback
import app.ui.base.BasePresenter
import app.ui.base.PresenterViewModel
import app.colorpicker.ColorIndexSelectHandler
import app.colorpicker.ColorPickerView
import app.colorpicker.ColorState
import core.AppContext
import settings.AppPreferences
import app.event.CurrentTrackEvent
import app.event.ShowSingleChoiceListDialogEvent
import app.event.TrackHolder
import prirelor.gmmp.R
import prirelor.gmmp.widgets.Widget2x1Provider
import prirelor.gmmp.widgets.Widget2x2Provider
import prirelor.gmmp.widgets.Widget4x1Provider
import prirelor.gmmp.widgets.Widget4x2Provider
import prirelor.gmmp.widgets.Widget4x4Provider
import prirelor.gmmp.widgets.WidgetResize4x1Provider
import app.info.view.TrackMetadata
import app.media.AppUtils
import app.menu.MenuUpdater
import app.menu2.MenuBinding
import app.menu2.MenuHost
import app.dispatch3.MediaHelpers
import app.format.Strings
import app.widget.WidgetButtonInfo
import app.widget.WidgetUpdateEvent
import org.greenrobot.eventbus.EventBus

class WidgetConfigPresenter(context: Context)
  : BasePresenter<ColorPickerView>(context) {

  /**
   * Layout of the setup screen itself, returned through layoutResId; it is separate from
   * state.layoutId, which names the widget layout being previewed.
   */
  val layoutId: Int = R.layout.widget_color_picker_constraint

  /**
   * The one mutable setup state: pauseObservers writes track data into it, the dialogs and
   * controls change its config, refreshPreview reads it, and onSave reads appWidgetId and layoutId
   * and serializes the config.
   */
  val state: ColorState = ColorState()

  class PresenterFactory : PresenterViewModel<WidgetConfigPresenter>()

  override val layoutResId: Int get() = layoutId

  /**
   * Redraws the whole preview from state and does nothing until a view is attached. Example:
   * widget_2x1_layout gives ratio "H,2:1", text scale 0.5f and 2 lines, while widget_4x4_layout or
   * any unlisted layout gives "H,1:1", 1.0f and 4 lines.
   */
  fun refreshPreview() {
    view?.let {
      val colorState = state

      it.setMode(colorState.layoutId)

      val layout = colorState.layoutId

      // The first argument is a ConstraintLayout dimension-ratio string; the second is a scale,
      // halved for the two smallest layouts.
      it.setFontSetting(
        when (layout) {
          R.layout.widget_4x1_constraint_img, R.layout.widget_resize_4x1_layout -> "H,4:1"
          R.layout.widget_4x2_layout_img, R.layout.widget_2x1_layout -> "H,2:1"
          else -> "H,1:1"
        },
        when (layout) {
          R.layout.widget_2x1_layout, R.layout.widget_2x2_layout -> 0.5f
          else -> 1.0f
        }
      )

      // The line count matches the providers' getTextViewCount: 2 for the 2x1 and 4x1 layouts, 4
      // for the rest.
      it.setPlaylist(
        colorState.config.metadataModel,
        colorState.metadata,
        when (layout) {
          R.layout.widget_2x1_layout,
          R.layout.widget_4x1_constraint_img,
          R.layout.widget_resize_4x1_layout -> 2
          else -> 4
        },
        colorState.extras
      )

      it.setCoverArt(
        colorState.coverArt,
        colorState.album,
        colorState.config.backgroundType,
        colorState.isLight
      )

      it.setColor(colorState.config.backgroundColor)

      buildColorItems()

      it.setAlpha(colorState.alpha(), colorState.config.invertColors)

      it.refresh()
    }
  }

  /**
   * Opens the event list for the tapped preview button. indexMap turns the button index into a
   * position in controlEvents and falls back to 0 when the index is unmapped; a position past the
   * end of the list makes get throw.
   */
  fun showChoiceDialog(index: Int) {
    fun intItemValue(item: String): Int {
      return item.toIntOrNull() ?: 0
    }

    val colorState = state

    val listIndex = colorState.indexMap.get(index) ?: 0

    val value = colorState.config.controlEvents.get(listIndex)

    // Resource values are parsed as Ints, and non-numeric ones become 0; selectedIndex is the
    // position of the button's current event in that list, or -1 when the event is absent.
    val valuesList: List<Int> =
      AppContext.resources?.getStringArray(R.array.widget_event_button_values)
        .orEmpty().map { intItemValue(it) }
    var selectedIndex = valuesList.indexOfFirst { value == it }

    view?.showDialog(
      ShowSingleChoiceListDialogEvent(
        getString(R.string.title_set_event_button),
        colorState.items.asList(),
        selectedIndex,
        { d, i, t -> ColorIndexSelectHandler(this, index, listIndex).invoke(d, i, t) }
      )
    )
  }


  /**
   * Pairs the five preview buttons with controlEvents by position; zip stops at the shorter list,
   * so a config with fewer than five events leaves the later buttons out and extra events are
   * dropped.
   */
  fun buildColorItems() {
    val buttons = listOf(
      R.id.prev_button,
      R.id.play_button,
      R.id.stop_button,
      R.id.next_button,
      R.id.repeat_button
    )

    val colorState = state

    val buttonEvents = buttons.zip(
      colorState.config.controlEvents
    )

    val widgetButtons = buttonEvents.map { (button, event) ->
      WidgetButtonInfo(
        button,
        when (event) {
          -2 -> event
          -1 -> event
          else -> MediaHelpers.getCommandIcon(event)
        },
        event,
        if (colorState.config.invertColors) Color.BLACK else Color.WHITE,
        // -2 hides the button, -1 keeps its space empty
        when (event) {
          -2 -> View.GONE
          -1 -> View.INVISIBLE
          else -> View.VISIBLE
        }
      )
    }

    view?.setColors(ArrayList(widgetButtons))
  }

  /**
   * Registers the menu updater and binds the positive dialog action to onSave; with no view
   * attached, nothing is registered.
   */
  override fun onViewSet() {
    view?.let { view ->
      registerItem(
        BaseAdViewModel::class,
        MenuUpdater(this, view)
      )

      registerItem(
        MenuHost::class,
        MenuBinding(
          R.menu.dialog_positive, mapOf(
            R.id.dialog_positive to this::onSave
          ),
          null
        )
      )
    }
  }

  /**
   * Writes the config JSON under a key built by Strings.prefixedId from the widget id and
   * "widget_config_". The result, update event and finish only happen while a view is attached;
   * RESULT_OK replaces the cancelled result preset in pauseObservers.
   */
  private fun onSave() {
    val colorState = state

    val prefs = AppPreferences.get().edit()

    val id = Strings.prefixedId(colorState.appWidgetId, "widget_config_")

    prefs.putString(id, AppUtils.toJson(colorState.config))

    prefs.apply()
    prefs.apply()

    view?.let {
      val intent = Intent()
      intent.putExtra(
        AppWidgetManager.EXTRA_APPWIDGET_ID,
        colorState.appWidgetId
      )
      it.setResult(Activity.RESULT_OK, intent)

      // The provider class follows the previewed layout, so the update targets this widget's own
      // provider; any layout id not listed maps to Widget4x4Provider.
      val providerClass = when (colorState.layoutId) {
        R.layout.widget_2x1_layout -> Widget2x1Provider::class
        R.layout.widget_2x2_layout -> Widget2x2Provider::class
        R.layout.widget_4x1_constraint_img -> Widget4x1Provider::class
        R.layout.widget_4x2_layout_img -> Widget4x2Provider::class
        R.layout.widget_resize_4x1_layout -> WidgetResize4x1Provider::class
        else -> Widget4x4Provider::class
      }

      EventBus.getDefault().post(
        WidgetUpdateEvent(
          providerClass,
          AppUtils.idListOf(colorState.appWidgetId)
        )
      )

      it.finish()
    }
  }

  /**
   * The track comes from the sticky CurrentTrackEvent; when there is none, metadata, cover and
   * album keep their earlier values.
   */
  override fun pauseObservers() {
    super.pauseObservers()

    val event = EventBus.getDefault().getStickyEvent(CurrentTrackEvent::class.java)
    val track = event?.currentTrack
    val colorState = state

    track?.let { track ->
      val holder = EventBus.getDefault().getStickyEvent(TrackHolder::class.java)?.track

      // Without a sticky TrackHolder, a Track2 built from -1L is passed instead; coverArt becomes
      // null when the track has no albumArtist.
      colorState.metadata = TrackMetadata(track, holder ?: app.media.Track2(-1L), 0, 0)
      colorState.coverArt = track.albumArtist?.let { albumArtist ->
        CoverArt(albumArtist, track.filePath)
      }
      colorState.album = track.album
    }

    view?.let { view ->
      val intent = Intent()
      intent.putExtra(
        AppWidgetManager.EXTRA_APPWIDGET_ID,
        colorState.appWidgetId
      )
      // A cancelled result is preset so that leaving without saving reports RESULT_CANCELED for
      // this widget id; onSave later overwrites it with RESULT_OK.
      view.setResult(Activity.RESULT_CANCELED, intent)

      view.refreshTheme()

      refreshPreview()
    }
  }


  // The setup screen's controls.

  /** A control button of the preview was tapped: choose its event. */
  fun onButtonClicked(index: Int) = showChoiceDialog(index)

  /** Chooses the background: art, blurred art, a colour (then picked) or the theme colour. */
  fun onBackgroundClicked() {
    // The current backgroundType is also the preselected position in the entries array; without
    // resources the list is empty.
    val view = view ?: return
    val items = AppContext.resources?.getStringArray(R.array.widget_background_type_entries).orEmpty().toList()
    view.showDialog(
      ShowSingleChoiceListDialogEvent(
        getString(R.string.widget_background_title),
        items,
        state.config.backgroundType,
        { d, i, t -> ColorSelectHandler(state, view, this).invoke(d, i, t) }
      )
    )
  }

  /** Opens the choice of the text lines (the result comes back to the activity as 48297). */
  fun onMetadataClicked() {
    // Does nothing unless the view is a WidgetSetupActivity.
    val activity = view as? WidgetSetupActivity ?: return
    PlayerCallback(activity, 17).invoke(Unit)
  }

  /** The opacity bar moved: the background keeps its colour with this alpha. */
  fun onOpacityChanged(alpha: Int) {
    // Only the alpha byte changes. Example: 0x7F000000 with alpha 255 becomes 0xFF000000. Only the
    // background colour is pushed to the view, with no full preview redraw.
    val color = state.config.backgroundColor
    state.config.backgroundColor = Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color))
    view?.setColor(state.config.backgroundColor)
  }

  fun onInvertColorsChanged(invert: Boolean) {
    // Redraws only on a real change, because invertColors affects the button colours and the alpha
    // across the whole preview.
    if (state.config.invertColors != invert) {
      state.config.invertColors = invert
      refreshPreview()
    }
  }

  /** The preview shows over the home screen's wallpaper, when it can be read. */
  fun loadWallpaper() {
    val drawable = try {
      WallpaperManager.getInstance(context).drawable
    } catch (e: RuntimeException) {
      // No permission to read it (or no wallpaper service): the plain background stays.
      null
    }
    if (drawable != null) {
      view?.setBackground(drawable)
    }
  }

  /** Runs the screen action with the given view id: the setup action saves the widget's config. */
  fun handleAction(actionId: Int) {
    if (actionId == R.id.widget_setup_action) {
      onSave()
    }
  }
}
