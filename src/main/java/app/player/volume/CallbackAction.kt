/*
 * A Kotlin function object whose kind code picks one of several callbacks, each casting its target
 * and argument to the types that branch needs. Kind 0 is the broadcast handler that
 * VolumeController subscribes with, and it changes volume when the output route changes. The other
 * kinds refresh fragments and presenters, start tag or delete work, tune audio effects, dispose a
 * pending task or wrap a callback. Every branch returns Unit except kind 5, which returns a new
 * CallbackOwner.Inner.
 */
package app.player.volume

import android.bluetooth.BluetoothA2dp
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.content.Intent
import app.ads.view.AdPlacementView
import app.viewmodel.BaseAdViewModel
import app.actions.FileDeleteActions
import app.actions.MediaMapper
import app.album.details.AlbumDetailsFragment2
import app.album.details.SortMenuCallback
import app.album.details.layoutPreference
import app.callbacks.CallbackOwner
import app.common.AppUtils
import app.detail.ArtworkPresenter
import app.detail.DetailPresenter
import app.event.RefreshEvent
import com.jakewharton.rxbinding4.widget.SeekBarProgressChangeEvent as ProgressEvent
import app.genredetails.GenreDetailsFragment
import app.galnetix.GridViewModel
import app.lambda.TagUpdateCallback
import app.logging.logError
import app.media.Track2
import app.media.controls.MediaSessionPresenter
import app.menu2.MenuHost
import app.player.ui.QueueDetails
import app.settings.ArtSelectAction
import app.ui.base.BasePresenter
import app.ui.queue.BaseQueuePresenter
import app.ui.queue.LibraryView
import app.util3.DebugLog
import app.views.PositionCheckable
import audio.effects.BassBoostEffect
import com.afollestad.materialdialogs.MaterialDialog
import dsp.DspController
import prirelor.gmmp.data.database.GMDatabase
import prirelor.gmmp.ui.shared.view.ConfigureBackgroundView
import prirelor.gmmp.work.tag.TagAlbumArtistDbUpdateWorker
import io.reactivex.rxjava3.disposables.Disposable
import java.io.File
import kotlin.jvm.internal.Ref
import org.greenrobot.eventbus.EventBus
import ui.nowplaying.NowPlayingPresenter

class CallbackAction(val target: Any, val kind: Int) : (Any?) -> Any {

    override fun invoke(o: Any?): Any {
        when (kind) {
            0 -> {
                val intent = o as Intent
                val controller = target as VolumeController

                when (intent.action) {
                    // A positive "state" extra means a headset was plugged in; unplug events
                    // change nothing here.
                    Intent.ACTION_HEADSET_PLUG -> {
                        val state = intent.getIntExtra("state", 0) > 0
                        // Acts only on a switch to the headset route (state 1), so repeated plug
                        // broadcasts do not re-apply volume.
                        if (state && controller.volumeSettings.state != 1) {
                            // Runs before state changes, so the current volume is saved as the
                            // last volume of the route being left.
                            controller.applyDefaultVolume()
                            controller.volumeSettings.state = 1
                            val volumeMode = controller.volumeSettings.mode
                            if (volumeMode == 1) {
                                val defaultVolume = controller.volumeSettings.headsetDefaultVolume
                                // Default volumes are stored on a 0 to 10 scale; for example, 3.3
                                // becomes a fraction of 0.33.
                                controller.applyVolumeDelayed(defaultVolume / 10.0f)
                            } else if (volumeMode == 2) {
                                val lastVolume = controller.volumeSettings.headsetLastVolume
                                // A last volume of -1 (never saved) is negative, so
                                // applyVolumeDelayed ignores it.
                                controller.applyVolumeDelayed(lastVolume)
                            }
                        }
                    }
                    BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED -> {
                        // Only a change to STATE_CONNECTED counts; disconnecting and connecting
                        // states are ignored.
                        val state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED)
                        // Same flow as the headset case, but for route 2 and the Bluetooth
                        // settings.
                        if (state == BluetoothProfile.STATE_CONNECTED &&
                            controller.volumeSettings.state != 2) {
                            controller.applyDefaultVolume()
                            controller.volumeSettings.state = 2
                            val volumeMode = controller.volumeSettings.mode
                            if (volumeMode == 1) {
                                val defaultVolume = controller.volumeSettings.bluetoothDefaultVolume
                                controller.applyVolumeDelayed(defaultVolume / 10.0f)
                            } else if (volumeMode == 2) {
                                val lastVolume = controller.volumeSettings.bluetoothLastVolume
                                controller.applyVolumeDelayed(lastVolume)
                            }
                        }
                    }
                    else -> {}
                }
            }
            // Kind 1: drops the old MediaSessionPresenter and re-registers one only in grid layout
            // while the view exists; the refresh event is posted in every case.
            1 -> {
                val fragment = target as GenreDetailsFragment

                fragment.removeHandlers(BaseAdViewModel::class, MediaSessionPresenter::class)

                fragment.view?.let { view ->
                    if (fragment.isGridLayout()) {
                        fragment.registerItem(BaseAdViewModel::class, MediaSessionPresenter(view, fragment.state))
                    }
                }

                EventBus.getDefault().post(RefreshEvent())

            }
            // Kind 2: with a "trackIds" array, runs TagUpdateCallback inside a Room transaction on
            // the worker's database; a null result, including when there are no ids, is logged as
            // an error.
            2 -> {
                val database = o as GMDatabase
                val worker = target as TagAlbumArtistDbUpdateWorker

                val inputData = worker.inputData

                val trackIdsList = inputData.getLongArray("trackIds")

                val trackListUpdateCount = when (trackIdsList) {
                    null -> null
                    else -> {
                        val block = TagUpdateCallback(0, worker, trackIdsList)
                        AppUtils.runInRoomTransaction(
                            database = worker.database,
                            block = block
                        )
                    }
                }

                if (trackListUpdateCount == null) {
                    worker.logError("No track ids selected for db update")
                }
            }
            3 -> {
                val item = o as PositionCheckable
                val presenter = target as BasePresenter<*>
                presenter.buildContextMenu(item)
            }
            // Kind 4: rebuilds the album screen while its view exists by removing six handlers,
            // resetting the view, setting up menus and items again, and then updating the list
            // with the stored view mode and tracks.
            4 -> {
                val fragment = target as AlbumDetailsFragment2

                val albumTracksListView = fragment.view
                if (albumTracksListView != null) {
                    fragment.removeHandlers(MenuHost::class, SortMenuCallback::class)
                    fragment.removeHandlers(MenuHost::class, ArtSelectAction::class)
                    fragment.removeHandlers(BaseAdViewModel::class, DetailPresenter::class)
                    fragment.removeHandlers(BaseAdViewModel::class, ArtworkPresenter::class)
                    fragment.removeHandlers(BaseAdViewModel::class, MediaSessionPresenter::class)
                    fragment.removeHandlers(BaseAdViewModel::class, AdPlacementView::class)

                    // Runs after the handler removal and before setupMenus and buildItemList, so
                    // each rebuild starts from a reset view.
                    albumTracksListView.resetView()

                    val state = fragment.state
                    fragment.setupMenus(state)

                    fragment.buildItemList()

                    val viewMode = (state.layoutPreference.viewMode().value as Number).toInt()
                    val tracks = state.tracks

                    albumTracksListView.updateList(viewMode, tracks, fragment.shouldShowPlayer())
                }

                // Posted even when the view is gone.
                EventBus.getDefault().post(RefreshEvent())

            }
            // Kind 5: the only branch whose result is not Unit; it wraps the given function in an
            // Inner tied to the target owner.
            5 -> {
                val outerInstance = target as CallbackOwner
                val inner = o as (Any?) -> Any?
                return CallbackOwner.Inner(
                        outerOwner = outerInstance,
                        callback = inner
                )
            }
            // Kind 6: an empty selection does nothing; otherwise only the first track's file is
            // checked with isFileSafe, and if it passes, the file-delete work and the track-delete
            // requests for all selected ids are flattened into one chain and queued.
            6 -> {
                val selectedTracks = o as List<Track2>
                val firstTrack = selectedTracks.firstOrNull()
                if (firstTrack != null) {
                    val trackFile = File(firstTrack.filePath)
                    if (MediaMapper.isFileSafe(target as Context, trackFile)) {
                        val deleteWork = FileDeleteActions.buildFileDeleteWork(selectedTracks)
                        val trackIds = selectedTracks.map { track -> track.id }
                        val trackDeleteRequestList = FileDeleteActions.buildTrackDeleteRequests(trackIds)
                        val allWork = listOf(deleteWork, trackDeleteRequestList)
                        val allWorkResult = allWork.flatten()
                        FileDeleteActions.enqueueWorkChain(allWorkResult)
                    }
                }

            }
            // Kind 7: the details are stored in the presenter state before the dialog is shown,
            // and the dialog appears only if the view is present.
            7 -> {
                // o is queue details
                val queueDetails = o as QueueDetails

                val presenter = target as BaseQueuePresenter<*>

                presenter.state.queueDetails = queueDetails

                (presenter.view as LibraryView?)?.showDialog(queueDetails)
            }
            // Kind 8: enables or disables the current effect, and does nothing if there is none.
            8 -> {
                val enabled = o as Boolean
                val target = target as DspController

                target.state.effect?.setEnabled(enabled)
            }
            // Kind 9: only seek-bar progress events count; the radius is 5 plus the progress, so
            // progress 10 gives 15, and the art is then reloaded.
            9 -> {
                when (o) {
                    is ProgressEvent -> {
                        val radius = 5 + o.view.progress
                        (target as ConfigureBackgroundView).radius = radius
                        target.loadArt()
                    }
                }
            }
            // Kind 10: toShort keeps the low 16 bits of the value; any error from setStrength is
            // logged and swallowed.
            10 -> {
                val target = target as BassBoostEffect
                val progress = o as Int
                try {
                    target.bassBoost.setStrength(progress.toShort())
                } catch (e: Throwable) {
                    DebugLog.d("safeRun", e.message, e)
                }
            }
            // Kind 11: disposes the Disposable held in the ref; a null element throws
            // NullPointerException.
            11 -> {
                val task = (o as MaterialDialog)
                val scheduledFuture = (target as Ref.ObjectRef<Disposable?>).element!!
                scheduledFuture.dispose()
            }
            // Kind 12: the items are refreshed first and then the media actions are updated.
            12 -> {
                val viewModel = target as GridViewModel

                viewModel.refreshItems()

                viewModel.updateMediaActions()
            }
            else -> {
                val owner = target as NowPlayingPresenter
                owner.refreshPlayingColors()
            }
        }
        return Unit
    }

}
