/*
 * Routes one Callback call by a fixed index like the action dispatcher, but returns a value. Index
 * 6 returns a String, 14 returns a LyricLine, 1 returns whatever apply() returns, and the rest
 * return Unit. Target and arg are cast to the types each index expects, so a wrong pairing throws
 * ClassCastException. Indexes 0 to 15 have their own branches, and any other value sets a
 * SeekBar's enabled state from a Boolean.
 */
package app.dispatch2

import app.functions.Callback
import android.widget.SeekBar
import app.bottomnav.BottomNavStateStore
import app.bottomnav3.MainNavigationHost
import kotlin.collections.first as firstItem
import app.compat.isDarkColor
import app.drawer.view.DrawerViewHolder
import app.event.ShowOptionalDialogEvent
import app.media.controls.ServiceAction
import app.media.LyricLine
import app.media.Playable
import app.action.ArtistSyncAction
import app.text.NameUtils
import app.nowplaying.NowPlayingPresenter
import app.player3.ContextProvider
import app.playinginfo.PlayingInfoPresenter
import app.playlist.PlaylistDetailsPresenter
import prirelor.gmmp.R
import settings.AppPreferences
import app.selection.adapter.SearchViewModel
import text.StringUtils
import app.functions.Aesthetic
import app.ui.navigation.MainScreenController
import app.ui.queue.BaseQueuePresenter
import app.ui.queue.LibraryView
import com.google.android.gms.cast.framework.CastContext
import prirelor.gmmp.ui.main.MainPresenter
import prirelor.gmmp.ui.widget.WidgetSetupActivity
import kotlin.jvm.internal.Ref
import ui.nowplaying.NowPlayingPresenter as NowPlayingColorsPresenter
import ui.theme2.ColorScheme

class ValueDispatcher(val target: Any, val index: Int) : Callback {

    override fun invoke(arg: Any?): Any? {
        return when (index) {
            0 -> {
                (target as () -> Any?).invoke()
                Unit
            }
            // Stores whether the given color int is dark, under "is_dark".
            1 -> (target as Aesthetic).edit().putBoolean("is_dark", (arg as Int).isDarkColor).apply()
            2 -> {
                (target as PlayingInfoPresenter).setAlbumArt(arg as String)
                Unit
            }
            3 -> {
                (target as BottomNavStateStore).pendingKeys.accept(arg as String)
                Unit
            }
            4 -> {
                (target as ServiceAction).invoke(arg as Boolean)
                Unit
            }
            5 -> {
                val currentStyle = arg as String
                // Only the exact string "DRAWER" sets this flag.
                val newStyle = "DRAWER" == currentStyle
                val presenter = target as MainPresenter
                val router = presenter.router
                // The progress is hidden when the router's type differs from the requested style,
                // so "TABS" with a DrawerViewHolder router hides it; a style matching none of the
                // three strings never does.
                if ((newStyle && router !is DrawerViewHolder)
                        || ("TABS" == currentStyle && router !is MainScreenController)
                        || "BOTTOM" == currentStyle && router !is MainNavigationHost) {
                    val view = presenter.view
                    if (view != null) {
                        view.hideProgress()
                    }
                }
                Unit
            }
            6 -> {
                val artist = arg as String
                // For a valid artist the shorter of the two names wins, and ties return arg, so
                // "AB" against "ABC" gives "AB"; an invalid artist is combined with target
                // instead.
                if (StringUtils.isValid(artist)) {
                    if ((target as String).count() < artist.count()) target else arg
                } else {
                    NameUtils.combine(target as String, artist)
                }
            }
            7 -> {
                (target as NowPlayingPresenter).viewModel.castContext = arg as CastContext
                Unit
            }
            8 -> {
                val editor = AppPreferences.preferences().edit()
                val dialog = target as ShowOptionalDialogEvent
                // Turns the optional-show preference off; the positive callback then runs only
                // when noShowCallback is set.
                editor.putBoolean(dialog.optionalShowPref, false)
                editor.apply()
                if (dialog.noShowCallback) {
                    dialog.positiveCallback?.invoke()
                }
                Unit
            }
            9 -> {
                (target as PlaylistDetailsPresenter).dispatchSelectedList()
                Unit
            }
            10 -> {
                val presenters = arg as List<*>
                // An empty list starts no sync, and only the first item is used, as a Playable.
                if (presenters.isNotEmpty()) {
                    val action = ArtistSyncAction(target as ContextProvider)
                    action.artist = presenters.firstItem() as Playable
                    action.execute()
                }
                Unit
            }
            11 -> {
                val presenter = target as BaseQueuePresenter<*>
                (presenter.view as LibraryView?)?.showLoading()
                Unit
            }
            12 -> {
                (target as SearchViewModel).refreshItems()
                Unit
            }
            13 -> {
                val presenter = target as NowPlayingColorsPresenter
                presenter.secondaryArtColors = arg as ColorScheme
                presenter.applyPreferredColors()
                Unit
            }
            // The counter numbers lines in call order: post-increment gives the current value, 0
            // on the first call, then advances it to 1.
            14 -> LyricLine(arg as String, (target as Ref.IntRef).element++.toLong(), -1)
            15 -> {
                (target as WidgetSetupActivity).presenter?.showChoiceDialog(R.id.widget_setup_choice_2)
                Unit
            }
            else -> {
                (target as SeekBar).isEnabled = arg as Boolean
                Unit
            }
        }
    }
}
