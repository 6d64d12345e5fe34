/*
 * Routes one Callback call to one of many behaviours chosen by the index fixed at construction.
 * Each branch casts target, and arg where used, to the types that index expects; a mismatched
 * pairing throws ClassCastException. Indexes 0 to 12 have their own branches, and any other value,
 * negatives included, opens the widget setup choice dialog. Every branch returns Unit, so callers
 * get no result.
 */
package app.dispatch2

import app.functions.Callback
import android.content.pm.ActivityInfo
import android.widget.Toast
import app.actions.ResourceUtils.getString as prefDrawable
import app.bottomnav.BottomNavStateStore
import app.event.ShowOptionalDialogEvent
import app.lines.TextPair
import app.mediabutton.MediaButtonListFragment
import app.metadata.metadataModel
import app.nowplaying.NowPlayingPresenter
import app.notification.MusicNotificationController
import app.playinginfo.PlayingInfoArtStyle
import app.playinginfo.PlayingInfoPresenter
import app.queue4.QueueManager
import app.rows.MetadataRow
import app.tracklist.TrackListPresenter
import app.ui.menu2.ActionHandler
import app.ui.menu2.TrackMenuHandler
import app.ui.select.SelectTrackMenuHandler
import art.Artwork as ArtSource
import prirelor.gmmp.R
import prirelor.gmmp.ui.main.MainActivity
import prirelor.gmmp.ui.main.MainPresenter
import prirelor.gmmp.ui.widget.WidgetSetupActivity
import java.util.UUID
import ui.detail.AlbumArtPresenter
import ui.nowplaying.NowPlayingPresenter as NowPlayingColorsPresenter
import ui.theme2.ColorScheme

class ActionDispatcher(val target: Any, val index: Int) : Callback {

    override fun invoke(arg: Any?): Any? {
        when (index) {
            // Only the lambda's side effect matters; its return value is dropped.
            0 -> (target as () -> Any?).invoke()
            1 -> {
                val (artSource, style, id) = arg as Triple<ArtSource, PlayingInfoArtStyle, UUID>
                val presenter = target as PlayingInfoPresenter
                // The UUID guard applies a style only once per update id, so a repeated delivery
                // of the same triple changes nothing.
                if (presenter.stateHolder.info.artUpdateUuid != id) {
                    presenter.stateHolder.info.artUpdateUuid = id
                    presenter.view.setArtStyle(artSource, style)
                }
            }
            2 -> {
                (target as BottomNavStateStore).columnCounts.accept(arg as Pair<String, Map<Int, Int>>)
            }
            3 -> {
                val presenter = target as MainActivity
                // Shows the notice and then closes the activity.
                Toast.makeText(presenter, "Permission required for SoundNest to run", Toast.LENGTH_SHORT).show()
                presenter.finish()
            }
            4 -> {
                val presenter = target as MainPresenter
                val view = presenter.view
                if (view != null) {
                    // The stored string is parsed as an orientation constant, so "1" gives 1 and a
                    // non-number such as "abc" gives SCREEN_ORIENTATION_USER; nothing happens
                    // without a view.
                    view.setRequestedOrientation((arg as String).toIntOrNull() ?: ActivityInfo.SCREEN_ORIENTATION_USER)
                }
            }
            5 -> {
                val presenter = target as NowPlayingPresenter
                presenter.updateGestures(arg as Int, "tap_single_1")
            }
            6 -> {
                val event = target as ShowOptionalDialogEvent
                // With no positive callback set, this branch does nothing.
                event.positiveCallback?.invoke()
            }
            7 -> {
                // The pair's first value is the layout size and its second the album art size.
                val (artwork, currentImage) = (arg as Pair<Int, Int>)
                val presenter = target as AlbumArtPresenter
                val view = presenter.fragment.metadataView ?: return Unit
                val textColors = view.textColors
                // Builds a two-line model, both lines left-aligned, sans-serif and size 18.
                val model = metadataModel(0,
                        "<align=left><typeface=sans-serif><size=18>%nm%",
                        "<align=left><typeface=sans-serif><size=18>%co%"
                )
                // Each line is a label string plus a number, so arg (300, 600) shows the album art
                // size label with 600 and the layout size label with 300.
                val drawableGray = MetadataRow(TextPair(prefDrawable(R.string.album_art_size) + ": " + currentImage,
                        prefDrawable(R.string.layout_size) + ": " + artwork), 0)

                model.bind(drawableGray, textColors)
                view.setMetadataModel(model)
            }
            8 -> {
                val presenter = target as MediaButtonListFragment
                presenter.onEditMode(presenter.presenter.enabled)
            }
            9 -> {
                val presenter = target as TrackListPresenter
                val selectionPreference = presenter.viewModel
                val newItemType = arg as Boolean
                // true switches to selection mode and false switches back. The old handler is
                // removed before the new one is registered, so only one of the two track handlers
                // is ever registered; filterPreference must be non-null here.
                if (newItemType) {
                    presenter.removeHandlers(ActionHandler::class, TrackMenuHandler::class)
                    presenter.registerItem(ActionHandler::class, SelectTrackMenuHandler(
                            selectionPreference.filterPreference!!,
                            selectionPreference, presenter.view))
                } else {
                    presenter.removeHandlers(ActionHandler::class, SelectTrackMenuHandler::class)
                    presenter.registerItem(ActionHandler::class, TrackMenuHandler(
                            selectionPreference.filterPreference!!, presenter.view))
                }
            }
            10 -> {
                val presenter = target as MusicNotificationController
                // Rebuilds the notification from current state.
                presenter.refreshNotification()
            }
            11 -> {
                val presenter = target as NowPlayingColorsPresenter
                // Colors are stored before being applied so that applyPreferredColors reads the
                // new scheme.
                presenter.artColors = arg as ColorScheme
                presenter.applyPreferredColors()
            }
            12 -> {
                val presenter = target as QueueManager
                // Only records the size; no view update happens here.
                presenter.queueSize = arg as Int
            }
            else -> (target as WidgetSetupActivity).presenter?.showChoiceDialog(R.id.widget_setup_choice_1)
        }
        return Unit
    }

}
