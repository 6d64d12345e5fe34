/*
 * Runs one branch per integer kind: each branch casts the shared target, and usually the argument,
 * to the type that kind expects, then acts on it or posts an event. Because kind is fixed at
 * construction, an instance runs the same branch on every call, and every kind except 1 returns
 * Unit.
 */
package app.callbacks

import android.view.MenuItem
import app.detail.DetailPresenter as AlbumArtPresenter
import app.db.SavedTrack
import app.dialogs.ChoiceDialog
import audio.effects.BassBoostEffect
import app.event.CurrentTrackEvent
import app.event.GenericEvent
import app.event.MessageEvent
import app.event.ServiceActionEvent
import app.event.ShowRatingDialogEvent
import app.events.EventSubscriber
import app.functions.Aesthetic as ThemeHost
import app.layout.ViewModePresenter
import app.library.TrackCallback
import app.media.Track
import app.nav.BundleHelper
import app.nav.screens.AlbumArtSelectorPage
import ui.nowplaying.NowPlayingPresenter
import app.player.volume.VolumeController
import app.rating.RatingChangeCallback
import app.rating.TrackRatingHandler
import prirelor.gmmp.ui.settings.SettingsPresenter
import androidx.sqlite.SQLiteStatement
import app.logging.logDebug
import app.theme.ThemeAttrs
import trackmenu.ExtendedTrackMenuHandler as ExtendedMenuAction
import app.ui.presenter.ListPresenter
import app.ui.menu2.AlbumArtMenu
import app.ui.menu2.TrackMenuHandler as DefaultMenuAction
import app.ui.menu2.ActionHandler as MenuAction
import app.ui.presenter.BehaviorPresenter
import app.ui.toolbar.MenuItemClickEvent
import app.player3.ContextProvider as MenuView
import app.compat.MiscUtils
import app.viewmode.CustomViewMode
import com.jakewharton.rxbinding4.widget.SeekBarChangeEvent
import com.jakewharton.rxbinding4.widget.SeekBarProgressChangeEvent
import prirelor.gmmp.R
import prirelor.gmmp.audioengine.AudioPlayer
import prirelor.gmmp.ui.shared.view.ConfigureBackgroundView
import org.greenrobot.eventbus.EventBus
import java.io.File

// Runs one of several callbacks, chosen by [kind], against [target].
class EqualizerCallback(val target: Any?,
                        val kind: Int) : (Any?) -> Any? {

  /**
   * The casts are not checked against kind, so a target or argument of the wrong type for the
   * chosen branch throws ClassCastException.
   */
  override fun invoke(p: Any?): Any? {
    when (kind) {
      0 -> {
        val target = target as EqualizerFragment2
        target.view?.setEnabledState(p as Boolean)
      }
      1 -> {
        val target = target as ThemeHost

        return target.colorEditor().setColors(
            MiscUtils.darkenColor(p as Int, 0.9f),
            ThemeAttrs.resolveColor(target, R.attr.themeColor)
        ).commit()
      }
      2 -> {
        val target = target as VolumeController
        val settings = target.volumeSettings
        // Nothing changes unless a duck state is set, and duckState is zeroed here, so a second
        // call does nothing. Mode 1 scales a stored level: volumeLevel 7 gives setVolume(0.7f).
        // Mode 2 uses customVolume directly, and any other mode keeps the default volume.
        if (settings.duckState != 0) {
          target.applyDefaultVolume()
          settings.duckState = 0
          when (settings.volumeMode) {
            1 -> target.setVolume(settings.volumeLevel / 10.0f)
            2 -> target.setVolume(settings.customVolume)
          }
        }
      }
      3 -> {
        val p = p as String
        val target = target as ArrayList<File>
        // Only entries starting with "file", in any case, are kept, and the text after the first
        // '=' is taken. So "file=/music/a.mp3" yields "/music/a.mp3". With no '=', indexOf returns
        // -1, so the whole string is used.
        if (p.startsWith("file", true)) {
          target.add(File(p.substring(p.indexOf('=') + 1)))
        }
      }
      4 -> {
        val p = p as SQLiteStatement
        val target = target as TrackCallback
        target.invoke(SavedTrack(p))
      }
      5 -> {
        val p = p as MenuItemClickEvent
        if (p.menuItem == target as MenuItem) {
          EventBus.getDefault().post(GenericEvent())
        }
      }
      6 -> {
        val target = target as AlbumArtPresenter
        EventBus.getDefault()
            .post(AlbumArtSelectorPage().apply { BundleHelper.putValue(args, target.artSource.path()) })
      }
      7 -> {
        val p = p as Boolean
        val target = target as AlbumArtMenu
        target.logDebug("Changing album art result: $p")
        // A false result shows an error message, but the GenericEvent is posted either way.
        if (!p) MessageEvent.MessageHelper.showMessage(R.string.changing_album_art_error)
        EventSubscriber.postEvent(GenericEvent())
      }
      8 -> {
        val p = p as SeekBarChangeEvent
        if (p is SeekBarProgressChangeEvent) {
          val target = target as ConfigureBackgroundView
          // Progress is shifted by one, so a seek bar at 0 gives downsample 1 and never 0. Start
          // and stop tracking events fail the type check and are skipped.
          target.downsample = p.view.progress + 1
          target.loadArt()
        }
      }
      9 -> {
        val p = p as Boolean
        val target = target as BassBoostEffect
        target.bassBoost.setEnabled(p)
      }
      10 -> {
        val target = target as ListPresenter<*, *>
        target.refreshCurrentItem()
      }
      11 -> {
        // Only the first track is rated, and an empty list or a null first element does nothing.
        // The rating is halved for the dialog, so a stored 7 shows as 3.5.
        val p = (p as List<*>).firstOrNull() as Track?
        if (p != null) {
          val target = target as TrackRatingHandler
          val callback = RatingChangeCallback(target, p)
          EventBus.getDefault().post(ShowRatingDialogEvent(p.rating / 2f, callback))
        }
      }
      12 -> {
        val target = target as ChoiceDialog
        target.onSelected(target.selected)
      }
      13 -> {
        val p = p as Boolean
        val target = target as AudioPlayer
        target.setForceMono(p)
        ServiceActionEvent.post(403)
      }
      14 -> {
        val target = target as SettingsPresenter
        target.refresh()
      }
      15 -> {
        val p = p as Boolean
        val target = target as ViewModePresenter
        // True selects the presenter's default mode, while false builds a CustomViewMode from the
        // current source config.
        target.setViewMode(if (p) target.defaultViewMode else CustomViewMode(target.viewModeSource.config))
      }
      16 -> {
        val p = p as Boolean
        val target = target as BehaviorPresenter
        val state = target.state
        val playerAction =
            if (p) {
              target.removeAction(MenuAction::class, DefaultMenuAction::class)
              MenuAction::class to ExtendedMenuAction(state.host!!, state, target.view as MenuView)
            } else {
              target.removeAction(MenuAction::class, ExtendedMenuAction::class)
              MenuAction::class to DefaultMenuAction(state.host!!, target.view as MenuView)
            }
        target.addAction(playerAction.first, playerAction.second)
      }
      else -> {
        (target as NowPlayingPresenter).run {
          // Any kind not listed, including negative ones, lands here. The presenter's data is
          // cleared, and then the track of a posted sticky CurrentTrackEvent, if any, is replayed
          // to trackListener.
          zeroData()
          EventBus.getDefault()
              .getStickyEvent(CurrentTrackEvent::class.java)
              ?.track
              ?.let { trackListener.onTrackChanged(it) }
        }
      }
    }
    return Unit
  }
}
