/*
 * Tracks which output route is in use (0 speaker, 1 headset, 2 Bluetooth) in VolumeSettings and
 * restores volume when the route changes. onStart turns two sets of broadcasts into Flowables run
 * on the given executor and bound to this host through AutoDispose. Headset-plug and A2DP events
 * go to CallbackAction kind 0, which calls applyDefaultVolume and then applyVolumeDelayed.
 * Becoming-noisy events go to EqualizerCallback kind 2.
 */
package app.player.volume

import android.bluetooth.BluetoothA2dp
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import app.platform.isAtLeastSdk
import app.callbacks.EqualizerCallback
import app.helpers.LogTagged
import app.helpers.ObservableUtils
import autodispose2.AutoDispose.autoDisposable as wrapProvider
import app.playback.LifecycleHost
import app.system.serviceNameFor
import app.util2.ReceiverRegistration
import prirelor.gmmp.playback.service.MusicService
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit

class VolumeController(val executor: Executor, service: MusicService) : LifecycleHost(), LogTagged {

    val volumeSettings = VolumeSettings()

    /**
     * From API 23 the typed getSystemService lookup is used; earlier, the service name is resolved
     * first and the result is cast.
     */
    val audioManager = if (isAtLeastSdk(23)) {
        service.getSystemService(AudioManager::class.java)
    } else {
        service.getSystemService(serviceNameFor(AudioManager::class.java)) as AudioManager
    }

    override fun onCreate(context: Context) {
        // Sets the starting route: Bluetooth if SCO audio is on, otherwise speaker, and a wired
        // headset is never detected here.
        volumeSettings.state =
                when {
                    audioManager.isSpeakerphoneOn -> 0
                    audioManager.isBluetoothScoOn -> 2
                    else -> 0
                }
    }

    override fun onStart(context: Context) {
        val intentFilter = IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY)
        val headphones = ReceiverRegistration(context, intentFilter)
        Flowable.create(headphones, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.from(executor))
                .observeOn(Schedulers.from(executor))
                .to(wrapProvider(this))
                .subscribe(ObservableUtils.identity(EqualizerCallback(this, 2)), ObservableUtils.zeroCounter())

        val intentFilter2 = IntentFilter().apply {
            addAction(Intent.ACTION_HEADSET_PLUG)
            addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
        }

        val headsetCastEvents = ReceiverRegistration(context, intentFilter2)
        val headsetCastEventWatcher = Flowable.create(headsetCastEvents, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.from(executor))
                .observeOn(Schedulers.from(executor))
        headsetCastEventWatcher.to(wrapProvider(this))
                .subscribe(ObservableUtils.identity(CallbackAction(this, 0)), ObservableUtils.zeroCounter())
    }

    /**
     * Negative volumes are skipped, so the -1 stored for a route with no saved volume is never
     * applied. The VolumeSetter runs on the executor after the configured delay in milliseconds
     * (100 by default).
     */
    fun applyVolumeDelayed(volume: Float) {
        if (volume >= 0) {
            val scheduler = Schedulers.from(executor)
            scheduler.scheduleDirect(VolumeSetter(this, volume),
                    volumeSettings.delay.toLong(), TimeUnit.MILLISECONDS)
        }
    }

    /**
     * Saves the current music volume as a fraction of its maximum into the last-volume slot of the
     * current route; for example, 7 of 15 stores about 0.467. Any other state saves nothing.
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
