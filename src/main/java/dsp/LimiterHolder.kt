package dsp

import audio.effects.EffectBase
import io.reactivex.rxjava3.disposables.Disposable
import optional.Preference2
import prirelor.gmmp.audioengine.AudioPlayer
import prirelor.gmmp.audioengine.DspManager
import settings.AppPreferences

/**
 * The DSP side of playback: the engine's DspManager (equalizer bands, preamp, balance and the
 * limiter) and the AudioPlayer whose tempo and limiter switch it drives, together with the
 * switches DspController reads and the equalizer effect it keeps on the session.
 */
class LimiterHolder {
    /** Bands, preamp, balance and limiter of the engine; setLimiterParams(attack, release) too. */
    @JvmField
    val dspManager = DspManager()

    /** The player of the session; set by the service before the DSP handlers run. */
    lateinit var audioPlayer: AudioPlayer

    /** The engine's own processing (player_gmaeEnabled, on by default). */
    val dspEnabled: Preference2<Boolean> = AppPreferences.getStore().booleanPreference("player_gmaeEnabled", true)

    /** The engine's equalizer (player_gmaeEqEnabled, on by default). */
    val dspEqEnabled: Preference2<Boolean> = AppPreferences.getStore().booleanPreference("player_gmaeEqEnabled", true)

    /** The limiter switch of the effects screen (dspSettings_limiterEnabled, on by default). */
    val limiterEnabled: Preference2<Boolean> = AppPreferences.getStore().booleanPreference("dspSettings_limiterEnabled", true)

    /** The equalizer switch of the player screen (player_eqEnabled, off by default). */
    val eqEnabled: Preference2<Boolean> = AppPreferences.getStore().booleanPreference("player_eqEnabled", false)

    /** The equalizer effect on the session, or null before restoreEqState made one. */
    var effect: EqualizerBase? = null

    /** The subscription to the effect's changes; disposed when the effect is replaced. */
    var effectDisposable: Disposable? = null

    /** Flat bands, no preamp and centred balance on the engine. */
    fun reset() {
        dspManager.reset()
    }
}
