package app.player.volume

import android.bluetooth.BluetoothA2dp
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.content.Intent
import app.actions.FileDeleteActions
import app.actions.MediaMapper
import app.galnetix.GridViewModel
import app.media.Track2
import app.util3.DebugLog
import audio.effects.BassBoostEffect
import com.afollestad.materialdialogs.MaterialDialog
import dsp.DspController
import io.reactivex.rxjava3.disposables.Disposable
import java.io.File
import kotlin.jvm.internal.Ref

/**
 * One callback of several owners, picked by [kind]: 0 an output change of the VolumeController
 * (headset plugged, Bluetooth audio connected), 6 delete the selected tracks' files, 8 the DSP
 * switch, 10 bass boost strength, 11 the volume dialog dismissed, 12 the grid's view mode
 * changed. Every kind returns Unit.
 */
class CallbackAction(val target: Any, val kind: Int) : (Any?) -> Any {

    override fun invoke(o: Any?): Any {
        when (kind) {
            0 -> {
                val intent = o as Intent
                val controller = target as VolumeController

                when (intent.action) {
                    Intent.ACTION_HEADSET_PLUG -> {
                        // A state above 0 means plugged. Unplug broadcasts are ignored here.
                        val state = intent.getIntExtra("state", 0) > 0
                        // This only acts on a change into headset state, so repeated plug
                        // broadcasts don't reapply the volume.
                        if (state && controller.volumeSettings.state != 1) {
                            // This must run before state changes, because it saves the current
                            // volume into the last-volume slot of the output being left.
                            controller.applyDefaultVolume()
                            controller.volumeSettings.state = 1
                            val volumeMode = controller.volumeSettings.mode
                            if (volumeMode == 1) {
                                val defaultVolume = controller.volumeSettings.headsetDefaultVolume
                                // Default volumes are stored in tenths: 3.3 becomes 0.33.
                                controller.applyVolumeDelayed(defaultVolume / 10.0f)
                            } else if (volumeMode == 2) {
                                val lastVolume = controller.volumeSettings.headsetLastVolume
                                // A last volume of -1 means none was recorded, and
                                // applyVolumeDelayed skips negative values.
                                controller.applyVolumeDelayed(lastVolume)
                            }
                        }
                    }
                    BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED -> {
                        val state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED)
                        if (state == BluetoothProfile.STATE_CONNECTED &&
                            controller.volumeSettings.state != 2) {
                            // Saves the volume for the previous output before state becomes 2, as
                            // in the headset case.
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
            6 -> {
                val selectedTracks = o as List<Track2>
                val firstTrack = selectedTracks.firstOrNull()
                // An empty selection does nothing. Only the first track's file is checked, and the
                // result decides for the whole list.
                if (firstTrack != null) {
                    val trackFile = File(firstTrack.filePath)
                    if (MediaMapper.isFileSafe(target as Context, trackFile)) {
                        val deleteWork = FileDeleteActions.buildFileDeleteWork(selectedTracks)
                        val trackIds = selectedTracks.map { track -> track.id }
                        val trackDeleteRequestList = FileDeleteActions.buildTrackDeleteRequests(trackIds)
                        // File deletion work comes before the track delete requests, and flatten
                        // keeps that order in the chain.
                        val allWork = listOf(deleteWork, trackDeleteRequestList)
                        val allWorkResult = allWork.flatten()
                        FileDeleteActions.enqueueWorkChain(allWorkResult)
                    }
                }

            }
            8 -> {
                val enabled = o as Boolean
                val target = target as DspController

                target.state.effect?.setEnabled(enabled)
            }
            10 -> {
                val target = target as BassBoostEffect
                val progress = o as Int
                try {
                    // toShort keeps only the low 16 bits. Errors from the effect are logged and
                    // not rethrown.
                    target.bassBoost.setStrength(progress.toShort())
                } catch (e: Throwable) {
                    DebugLog.d("safeRun", e.message, e)
                }
            }
            11 -> {
                val task = (o as MaterialDialog)
                // element must be set before this runs, or !! throws.
                val scheduledFuture = (target as Ref.ObjectRef<Disposable?>).element!!
                scheduledFuture.dispose()
            }
            12 -> {
                val viewModel = target as GridViewModel

                viewModel.refreshItems()

                viewModel.updateMediaActions()
            }
            else -> throw IllegalArgumentException("Unknown callback kind $kind")
        }
        return Unit
    }

}
