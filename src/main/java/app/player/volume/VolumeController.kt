package app.player.volume

import android.bluetooth.BluetoothA2dp
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import app.helpers.LogTagged
import app.playback.LifecycleHost
import app.util2.ReceiverRegistration
import prirelor.gmmp.playback.service.MusicService
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Completable
import prirelor.gmmp.util.Logger
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit

class VolumeController(val executor: Executor, service: MusicService) : LifecycleHost(), LogTagged {

    val volumeSettings = VolumeSettings()

    val audioManager = service.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    override fun onCreate(context: Context) {
        // A wired headset is not detected here. The state becomes 1 only when a plug broadcast
        // arrives.
        volumeSettings.state =
                when {
                    audioManager.isSpeakerphoneOn -> 0
                    audioManager.isBluetoothScoOn -> 2
                    else -> 0
                }
    }

    /**
     * Both receivers deliver on the executor, which is also where applyVolumeDelayed schedules its
     * work. They stop when this component is destroyed.
     */
    override fun onStart(context: Context) {
        val destroyed = Completable.wrap(lifecycleObservable).toFlowable<Any>()
        val intentFilter = IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY)
        Flowable.create(ReceiverRegistration(context, intentFilter), BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.from(executor))
                .observeOn(Schedulers.from(executor))
                .takeUntil(destroyed)
                .subscribe({ onBecomingNoisy() }, { Logger.warn(logTag, "Noisy receiver failed", it) })

        val intentFilter2 = IntentFilter().apply {
            addAction(Intent.ACTION_HEADSET_PLUG)
            addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
        }
        // Plug and Bluetooth broadcasts go to CallbackAction kind 0, which switches state and
        // restores the volume.
        val outputChanged = CallbackAction(this, 0)
        Flowable.create(ReceiverRegistration(context, intentFilter2), BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.from(executor))
                .observeOn(Schedulers.from(executor))
                .takeUntil(destroyed)
                .subscribe({ outputChanged(it) }, { Logger.warn(logTag, "Headset receiver failed", it) })
    }

    /**
     * Output went back to the speaker (headphones unplugged or Bluetooth audio lost): the volume
     * of the output left is recorded, then the speaker's default or last volume is applied as the
     * mode says.
     */
    fun onBecomingNoisy() {
        if (volumeSettings.state == 0) return
        applyDefaultVolume()
        volumeSettings.state = 0
        when (volumeSettings.mode) {
            1 -> applyVolumeDelayed(volumeSettings.speakerDefaultVolume / 10.0f)
            2 -> applyVolumeDelayed(volumeSettings.speakerLastVolume)
        }
    }

    /**
     * A negative volume means none was recorded and is skipped. Otherwise it applies after delay
     * milliseconds, 100 by default.
     */
    fun applyVolumeDelayed(volume: Float) {
        if (volume >= 0) {
            val scheduler = Schedulers.from(executor)
            scheduler.scheduleDirect(VolumeSetter(this, volume),
                    volumeSettings.delay.toLong(), TimeUnit.MILLISECONDS)
        }
    }

    /**
     * Despite its name, this records the current music volume as a fraction into the last-volume
     * slot for the current state. For example, 7 of 15 stores about 0.467. A state outside 0 to 2
     * stores nothing.
     */
    fun applyDefaultVolume() {
        val maxStreamVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC).toFloat()
        val streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC).toFloat()
        val volume = streamVolume / maxStreamVolume
        when (volumeSettings.state) {
            0 -> volumeSettings.speakerLastVolume = volume
            1 -> volumeSettings.headsetLastVolume = volume
            2 -> volumeSettings.bluetoothLastVolume = volume
            else -> return
        }
    }
}
