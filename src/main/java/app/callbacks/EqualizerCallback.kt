package app.callbacks

import app.art.AlbumArtPresenter
import audio.effects.BassBoostEffect
import app.event.GenericEvent
import app.event.MessageEvent
import app.event.ServiceActionEvent
import app.events.EventSubscriber
import app.functions.ThemeHost
import app.nav.BundleHelper
import app.nav.screens.AlbumArtSelectorPage
import app.logging.logDebug
import app.theme.ThemeAttrs
import app.ui.actions.ExtendedMenuAction
import app.ui.menu2.AlbumArtMenu
import app.ui.menu2.DefaultMenuAction
import app.ui.menu2.MenuAction
import app.ui.presenter.BehaviorPresenter
import app.ui.view.MenuView
import app.compat.MiscUtils
import prirelor.gmmp.R
import prirelor.gmmp.audioengine.AudioPlayer
import org.greenrobot.eventbus.EventBus
import java.io.File

/**
 * Runs one of several callbacks, chosen by [kind], against [target]: 0 the equalizer switch
 * (EqualizerFragment2), 1 a theme colour, 3 a line of a .pls playlist, 6 open the album art
 * selector, 7 the album art change result, 9 the bass boost switch, 13 force mono, 16 the track
 * list's extended menu setting.
 */
class EqualizerCallback(val target: Any?,
                        val kind: Int) : (Any?) -> Any? {

  /**
   * p and target are cast per kind; a mismatched type throws ClassCastException.
   */
  override fun invoke(p: Any?): Any? {
    when (kind) {
      0 -> {
        val target = target as EqualizerFragment2
        target.view?.setEnabledState(p as Boolean)
      }
      1 -> {
        val target = target as ThemeHost

        // Only this kind returns a value, the commit result; every other kind returns Unit.
        return target.colorEditor().setColors(
            MiscUtils.darkenColor(p as Int, 0.9f),
            ThemeAttrs.resolveColor(target, R.attr.themeColor)
        ).commit()
      }
      3 -> {
        val p = p as String
        val target = target as ArrayList<File>
        // Case-insensitive prefix; the path is everything after the first '=', e.g.
        // "File1=/music/a.mp3" gives "/music/a.mp3". Without '=' the whole string is kept.
        if (p.startsWith("file", true)) {
          target.add(File(p.substring(p.indexOf('=') + 1)))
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
        if (!p) MessageEvent.show(R.string.changing_album_art_error)
        EventSubscriber.postEvent(GenericEvent())
      }
      9 -> {
        val p = p as Boolean
        val target = target as BassBoostEffect
        target.bassBoost.setEnabled(p)
      }
      13 -> {
        val p = p as Boolean
        val target = target as AudioPlayer
        target.setForceMono(p)
        ServiceActionEvent.post(403)
      }
      16 -> {
        val p = p as Boolean
        val target = target as BehaviorPresenter
        val state = target.state
        val playerAction =
            if (p) {
              // The other action is removed first, so only one MenuAction is registered. host!!
              // throws when no host is set.
              target.removeAction(MenuAction::class, DefaultMenuAction::class)
              MenuAction::class to ExtendedMenuAction(state.host!!, state, target.view as MenuView)
            } else {
              target.removeAction(MenuAction::class, ExtendedMenuAction::class)
              MenuAction::class to DefaultMenuAction(state.host!!, target.view as MenuView)
            }
        target.addAction(playerAction.first, playerAction.second)
      }
      else -> throw IllegalArgumentException("Unknown callback kind $kind")
    }
    return Unit
  }
}
