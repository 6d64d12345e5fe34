/*
 * Turns one Callback into many: the caseId fixed at construction picks which branch of invoke
 * runs, and both target and the argument are cast to the types that branch expects, so pairing a
 * caseId with the wrong objects fails with a ClassCastException at call time. Branches forward to
 * presenters, fragments, players, views or the event bus: they queue tracks, switch menu handlers,
 * open the folder picker, apply settings and react to dock and power broadcasts. Cases 3, 5 and 8
 * return a value; the others return Unit.
 */
package app.ui.actions

import app.functions.ActionCallback
import app.functions.Callback
import androidx.sqlite.SQLiteConnection
import templates.createTemplate
import trackmenu.ExtendedTrackMenuHandler
import app.album.details.AlbumDetailsFragment2
import app.drawer.view.DrawerViewHolder
import app.event.AudioDevice
import app.event.QueueActionEvent
import app.event.GenericEvent
import app.event.ShowTextEditorDialogEvent
import app.event.TrackHolder
import app.files.LocalFile
import app.library4.VolumeController
import app.list.BaseEventPresenter
import app.media.Track2
import app.media2.MediaHelpers
import app.events.EventSubscriber
import app.ui.base.BasePresenter
import app.ui.menu2.ActionHandler as MenuActionHandler
import app.ui.menu2.TrackMenuHandler
import app.logging.logDebug
import app.logging.logException
import app.views.ButtonHolder
import app.widgets.ListItem
import audio.AudioStateMonitor
import app.galnetix.GridViewModel
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.getCustomView
import prirelor.gmmp.R
import prirelor.gmmp.audioengine.AudioPlayer
import prirelor.gmmp.playback.service.MusicService
import prirelor.gmmp.ui.main.MainActivity
import prirelor.gmmp.ui.settings.preference.ScannerPreference
import prirelor.gmmp.ui.shared.view.ConfigureBackgroundView
import ui.nowplaying.NowPlayingPresenter
import ui.theme2.FixedColorScheme
import app.events.ChangeEvent
import app.events.ProgressChangeEvent
import mediasession.MediaSessionCallback
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText

/**
 * Holds no state beyond the target object and the case number, so one instance always runs the
 * same branch.
 */
class ActionHandler(private val target: Any, private val caseId: Int) : Callback {
    override fun invoke(p1: Any?): Any {
        // Any caseId other than 0 to 17 falls to the else branch, which expects a
        // MediaSessionCallback target and a TrackHolder argument.
        when (caseId) {
            0 -> {
                // The voice search's tracks are played now; an empty list posts nothing.
                val deletedDocumentFiles = p1 as List<*>
                if (deletedDocumentFiles.isNotEmpty()) {
                    // The element cast to Playable is unchecked, so a list of another type is only
                    // caught where its elements are read.
                    val event = QueueActionEvent(0, null, deletedDocumentFiles as List<app.media.Playable>)

                    EventSubscriber.post(event)
                }
                return Unit
            }
            1 -> {
                val button = p1 as ButtonHolder
                val presenter = target as BasePresenter<*>
                presenter.showContextMenu(button)
                return Unit
            }
            2 -> {
                val activity = target as MainActivity
                val dialog = p1 as MaterialDialog

                try {
                    // The system folder picker's result returns to the activity with request code
                    // 42. If it cannot start, for example because no app handles the intent, the
                    // failure is logged instead of crashing.
                    activity.startActivityForResult(
                        Intent(Intent.ACTION_OPEN_DOCUMENT_TREE),
                        42
                    )
                } catch (ex: Exception) {
                    logException("StorageUtil", ex)
                }
                return Unit
            }
            3 -> {
                val database = p1 as SQLiteConnection
                val presenter = target as ActionCallback<*>
                // Returns whatever the ActionCallback produces, not Unit.
                return presenter.invoke()
            }
            4 -> {
                var presenter: TrackMenuHandler
                val setting = p1 as Boolean

                val fragment = target as AlbumDetailsFragment2

                val state = fragment.state

                // True installs ExtendedTrackMenuHandler and false installs the plain
                // TrackMenuHandler. Each path first removes the other handler types, so the
                // replacement is registered afterwards under the MenuActionHandler key.
                if (setting) {
                    fragment.removeHandlers(MenuActionHandler::class, TrackMenuHandler::class)

                    presenter = ExtendedTrackMenuHandler(
                        state.musicRepository,
                        state,
                        fragment.context
                    )
                } else {
                    fragment.removeHandlers(MenuActionHandler::class, ExtendedTrackMenuHandler::class)

                    presenter = TrackMenuHandler(
                        state.musicRepository,
                        fragment.context
                    )
                }

                fragment.registerItem(MenuActionHandler::class, presenter)

                return Unit
            }
            5 -> {
                val selectedFile: LocalFile = p1 as LocalFile

                val trackMap = target as LinkedHashMap<String, Track2>

                // Looks the file up by its path; a path missing from the map, or a track with a
                // null mediaType, yields 0.
                return trackMap[selectedFile.path]?.mediaType ?: 0
            }
            6 -> {
                val text = p1 as String
                val fragment = target as DrawerViewHolder

                val template: ListItem

                // Non-blank text becomes a single-line item; blank or empty text falls back to the
                // default two-line template.
                if (!text.isBlank()) {
                    template = ListItem(10)
                    template.addLine(text, false)
                } else {
                    template = createTemplate(
                        0,
                        "<align=left><typeface=sans-serif><size=16>%tr%",
                        "<align=left><typeface=sans-serif><size=12><color=secondary>%ar%"
                    )
                }

                // Uses equality, so the player state is refreshed only when the lines actually
                // change. The field is set before refreshPlayerState so the refresh reads the new
                // lines.
                if (template != fragment.model.info.playingInfoMetadataLines) {
                    fragment.model.info.let {
                        it.playingInfoMetadataLines = template

                        fragment.presenter.refreshPlayerState()
                    }
                }

                return Unit
            }
            7 -> {
                val textEntry = p1 as MaterialDialog

                // This is a safe cast: if the dialog has no EditText at that id, the callback
                // receives the event's original text instead.
                val text = textEntry.getCustomView().findViewById<View>(R.id.input) as? EditText
                val event = target as ShowTextEditorDialogEvent

                event.positiveCallback.invoke((text?.text ?: event.text).toString())

                return Unit
            }
            8 -> {
                val dataFolder = p1 as String
                val presenter = target as MutableSet<Any>

                // Answers whether the folder string is already in the set.
                return presenter.contains(dataFolder)
            }
            9 -> {
                val changeEvent = p1 as ChangeEvent

                if (changeEvent is ProgressChangeEvent) {
                    // Only progress events change the brightness; other change events are ignored.
                    // For example, progress 75 gives 0.75, and updateScrim runs after the field is
                    // set so it uses the new value.
                    val brightness = changeEvent.progress / 100f

                    val view = target as ConfigureBackgroundView
                    view.brightness = brightness

                    view.updateScrim()
                }
                return Unit
            }
            10 -> {
                val context = p1 as Context

                val scannerPreference = target as ScannerPreference

                // Scans the preference's own scanPath with the preference's context rather than
                // the context passed in.
                MediaHelpers.startScan(scannerPreference.context, scannerPreference.scanPath)

                return Unit
            }
            11 -> {
                val functionArgs = p1 as Int
                val presenter = target as BaseEventPresenter<*, *>

                presenter.dispatchCurrentPage()

                return Unit
            }
            12 -> {
                val changeEvent = p1 as ChangeEvent

                if (changeEvent is ProgressChangeEvent) {
                    // Progress is scaled by 1000, so progress 500 sets level 0.5; non-progress
                    // events leave the volume alone.
                    val volume = changeEvent.progress / 1000f

                    val volumeController = target as VolumeController
                    volumeController.setVolumeLevel(volume)
                }
                return Unit
            }
            13 -> {
                val setting = p1 as Boolean
                val player = target as AudioPlayer

                player.setOpenSLEnabled(setting)

                return Unit
            }
            14 -> {
                val tracks = p1 as List<app.smartplaylist.SmartPlaylist>

                val vm = target as GridViewModel

                // Nothing is submitted while the view model has no list view attached.
                vm.listView?.submitItems(tracks)

                return Unit
            }
            15 -> {
                val useOriginalColors = p1 as Boolean
                val presenter = target as NowPlayingPresenter

                // True keeps the colors taken from the secondary artwork; false builds a fixed
                // scheme from the theme's color.
                val detailsColors = if (useOriginalColors) {
                    presenter.secondaryArtColors
                } else {
                    val sourceColor = presenter.theme.colorTheme
                    FixedColorScheme(sourceColor)
                }

                presenter.applyDetailsColors(detailsColors)

                return Unit
            }
            16 -> {
                val intent = p1 as Intent

                // Dock broadcasts are handled here. Any other action goes to the power-connection
                // branch, where actions other than the two power ones do nothing.
                val change = intent.action == Intent.ACTION_DOCK_EVENT

                val monitor = target as AudioStateMonitor

                if (change) {
                    // A dock intent without the state extra reads -1, which is not the undocked
                    // value, so it takes the docking path below.
                    val state = intent.getIntExtra(Intent.EXTRA_DOCK_STATE, -1)

                    val metadata = monitor.settings

                    if (state == Intent.EXTRA_DOCK_STATE_UNDOCKED) {
                        // Pauses only when the current audio device type is 2 and the
                        // pause-on-undock setting is on; pausedByDock is set before action 2 is
                        // posted.
                        if (AudioDevice.currentType() == 2 &&
                                metadata.pauseOnUndock) {
                            logDebug(monitor, "Undock detected.  Pausing playback")
                            metadata.pausedByDock = true
                            GenericEvent.postAction(2)
                        }
                    } else {
                        // With the resume-on-dock setting, playback resumes only if it is paused;
                        // the fallback setting resumes regardless. Either way pausedByDock is
                        // cleared before action 1 is posted.
                        if ((metadata.isPlaybackPaused() && metadata.resumeOnDock)) {
                            metadata.pausedByDock = false
                            GenericEvent.postAction(1)
                        } else if (metadata.resumeOnDockFallback) {
                            metadata.pausedByDock = false
                            GenericEvent.postAction(1)
                        }
                    }
                } else {
                    val action = intent.action

                    when (action) {
                        Intent.ACTION_POWER_DISCONNECTED -> {
                            val metadata = monitor.settings

                            if (AudioDevice.currentType() == 2 &&
                                    metadata.pauseOnPowerDisconnect) {
                                logDebug(monitor, "Power disconnected.  Pausing playback")
                                // A power disconnection records its pause in the same pausedByDock
                                // flag that undocking uses.
                                metadata.pausedByDock = true
                                GenericEvent.postAction(2)
                            }
                        }
                        Intent.ACTION_POWER_CONNECTED -> {
                            val metadata = monitor.settings
                            // Follows the same resume rules as docking: the primary setting needs
                            // paused playback, the fallback does not.
                            if (metadata.isPlaybackPaused() && metadata.resumeOnPowerConnect) {
                                metadata.pausedByDock = false
                                GenericEvent.postAction(1)

                            } else if (metadata.resumeOnPowerConnectFallback) {
                                metadata.pausedByDock = false
                                GenericEvent.postAction(1)
                            }
                        }
                    }
                }
                return Unit
            }
            17 -> {
                val prepareOnly = p1 as Boolean
                val musicService = target as MusicService

                // Prepares the next track through the function declared on MusicService itself,
                // passing this service instance.
                MusicService.prepareNextTrack(musicService)

                return Unit
            }
            else -> {
                val args = p1 as TrackHolder
                val controller = target as MediaSessionCallback

                // With no service attached the position falls back to 0, so modeEvents still
                // receives a value.
                val currentPosition = controller.service?.getCurrentPosition() ?: 0

                controller.modeEvents.onNext(currentPosition)

                return Unit
            }
        }
    }
}
