/*
 * Manages the audio effects of one audio session. onStart queries the platform's effect types,
 * creates bass boost, virtualizer and loudness effects only for types found, feeds the DSP state
 * and preference flows to handlers and registers for events; onStop unregisters and onDestroy
 * releases the effects. restoreEqState picks and installs the equalizer, loading levels from
 * eqstate.eq, which saveEqState writes. The context is held only from onCreate to onDestroy, and
 * the preset handlers do nothing outside that span.
 */
package dsp

import android.content.Context
import android.media.audiofx.AudioEffect
import app.bottomnav2.GestureActionHandler
import app.equalizer.presets.PresetFileIo
import app.equalizer.presets.PresetSaver
import app.events.EventSubscriber
import app.events.register
import app.events.unregister
import app.event.MessageEvent
import events.InstallDspPresetsEvent as PresetsInstalledEvent
import app.equalizer.presets.PresetInstallTask
import io.reactivex.rxjava3.functions.Consumer
import app.event.ReinstallPresetsEvent
import app.helpers.LiveDataFlows
import app.helpers.LogTagged
import app.helpers.ObservableUtils
import app.lambda.MultiActionLambda
import logging.LogUtils
import app.playback.LifecycleHost
import app.player.volume.CallbackAction
import app.actions.MultiCaseCallback
import app.callbacks.ActionHandler
import app.dispatch4.StateDispatcher
import app.scanner.ViewActionFunction
import app.ui.updates.EventHandler
import app.storage.MediaPaths
import app.storage.StorageLocation
import prirelor.gmmp.R
import settings.AppPreferences
import app.util3.DebugLog
import audio.effects.BassBoostEffect
import audio.effects.EffectBase
import audio.effects.EqualizerEffect
import audio.effects.LoudnessEffect
import audio.effects.VirtualizerEffect
import java.io.File
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.TimeUnit
import kotlin.math.min
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import io.reactivex.rxjava3.internal.functions.Functions
import io.reactivex.rxjava3.schedulers.Schedulers
import autodispose2.autoDispose
import io.reactivex.rxjava3.internal.operators.flowable.FlowableInternalHelper
import io.reactivex.rxjava3.internal.subscribers.LambdaSubscriber

class DspController(val executor: ExecutorService, val sessionId: Int) : LifecycleHost(),
    EventSubscriber,
    LogTagged {

    /**
     * Shared with the flow handlers: holds the DSP and equalizer flags, the installed equalizer
     * and the subscription to its changes.
     */
    val state = LimiterHolder()
    var context: Context? = null
    /**
     * Filled in onStart, then released and emptied in onDestroy.
     */
    val effects = ArrayList<EffectBase>()

    fun restoreEqState(context: Context, hasPreset: Boolean) {
        val state = state
        var eq: EqualizerBase? = null
        // If either DSP flag is off, the platform EqualizerEffect is used; if both are on, the DSP
        // equalizer replaces a missing or platform effect, and any other installed effect leaves
        // eq null so nothing changes.
        if (!state.dspEnabled.value || !state.dspEqEnabled.value) {
            // Keep an already active effect unless it is of the default type
            if (state.effect != null && state.effect!!::class != DspEffect.stateKey) {
                return
            }
            eq = EqualizerEffect(
                sessionId
            )
        } else if (state.effect == null || state.effect is EqualizerEffect) {
            val factory = DspEffect.stateKey
            // Uses the factory registered under stateKey, falling back to the first registered
            // factory when none is found.
            eq = DspEffect.states[factory]?.create(state.dspManager)
                ?: DspEffect.states.entries.first().value.create(state.dspManager)
        }
        if (eq != null) {
            // The old effect is released before the new one takes its place.
            state.effect?.release(context)
            if (hasPreset) {
                val saver = PresetSaver(eq)
                try {
                    val freq = MediaPaths.pathFor(StorageLocation.EQ_PRESET)
                    val preset = File(freq, "eqstate.eq")
                    val fio = PresetFileIo()
                    val bands = fio.bands
                    // A directory at the preset path is deleted instead of read, and the values
                    // fio already holds are then applied.
                    if (!preset.isDirectory) {
                        fio.read(preset)
                    } else {
                        DebugLog.info(saver, "eqstate.eq is a directory somehow, deleting")
                        preset.delete()
                    }
                    eq.setPreamp(fio.preamp)
                    // Only bands present on both sides are set: a 10-band equalizer with a 5-band
                    // file gets bands 0 to 4, and a 5-band equalizer ignores file bands 5 to 9.
                    val count = min(eq.getBandCount(), bands.size)
                    for (b in 0 until count) {
                        eq.setBand(b, bands[b])
                    }
                } catch (e: Exception) {
                    DebugLog.logError(
                        saver.logTag,
                        "Cannot load eq state",
                        e
                    )
                }

            }
            // The enabled state comes from eqEnabled, whatever the preset held.
            eq.setEnabled(state.eqEnabled.value)
            this.state.effect = eq
            // Ends the previous equalizer's subscription so its changes no longer reach a handler.
            state.effectDisposable?.dispose()
            // Changes are subscribed on the executor, each shifted by one second, then delivered
            // on the io scheduler; delay postpones events but drops none.
            val throttled = eq.changes.subscribeOn(Schedulers.from(executor))
                .delay(1L, TimeUnit.SECONDS).observeOn(Schedulers.io())
            val scope = eq
            val onNext = ObservableUtils.toConsumer(GestureActionHandler(eq, this, eq, 3)) as Consumer<Boolean>
            val onError = ObservableUtils.defaultErrorConsumer() as Consumer<Throwable>
            // The subscription is bound to eq as its scope, and the subscriber requests without
            // limit and ignores completion.
            val scoped = throttled.autoDispose(scope)
            val observer = LambdaSubscriber(onNext, onError, Functions.EMPTY_ACTION, FlowableInternalHelper.RequestMax.INSTANCE)
            scoped.subscribe(observer)
            this.state.effectDisposable = observer
            // Posted sticky so subscribers that register later still receive the current
            // equalizer.
            EventSubscriber.postSticky(eq)
        }
    }

    override fun onCreate(context: Context) {
        this.context = context
    }

    /**
     * Sticky, so it also runs for an event posted before registration; presets are installed on
     * the executor only while the installed flag in preferences is false.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: ReinstallPresetsEvent?) {
        val context = context ?: return
        val presetsInstalled = AppPreferences.prefs().getBoolean("dspSettings_presetsInstalled", false)
        if (!presetsInstalled) {
            executor.execute(PresetInstallTask(1, this, context))
        }
    }

    /**
     * Unlike the sticky handler, this reinstalls regardless of the flag and shows a confirmation
     * message.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: PresetsInstalledEvent?) {
        val context = context ?: return
        DebugLog.logDebug(this, "Reinstalling dsp presets")
        executor.execute(PresetInstallTask(1, this, context))
        MessageEvent.MessageHelper.showMessage(R.string.presets_reinstalled)
    }

    override fun onStart(context: Context) {
        val sessionId = sessionId
        val effects = effects
        DebugLog.logDebug(
            this,
            "Loading Audio Effects"
        )
        // Dedupes effect types and keeps discovery order; if the query throws
        // IllegalStateException the set stays empty and no effect is created.
        val uuids: MutableSet<UUID> = LinkedHashSet()
        try {
            val alleffects = AudioEffect.queryEffects()
            alleffects?.forEach { descriptor ->
                LogUtils.info("AudioEffect", "Effect found: " + descriptor.name)
                uuids.add(descriptor.type)
            }
        } catch (ex: IllegalStateException) {
            LogUtils.logException("AudioEffect", ex)
        }
        // Each effect is created in its own try block so one failing constructor does not stop the
        // others.
        try {
            if (uuids.contains(AudioEffect.EFFECT_TYPE_BASS_BOOST)) {
                effects.add(BassBoostEffect(sessionId))
            }
        } catch (ex: Throwable) {
            LogUtils.logErrorWithCause("safeRun", ex.message, ex)
        }
        try {
            if (uuids.contains(AudioEffect.EFFECT_TYPE_VIRTUALIZER)) {
                effects.add(VirtualizerEffect(sessionId))
            }
        } catch (ex: Throwable) {
            LogUtils.logErrorWithCause("safeRun", ex.message, ex)
        }
        try {
            if (uuids.contains(AudioEffect.EFFECT_TYPE_LOUDNESS_ENHANCER)) {
                effects.add(LoudnessEffect(sessionId))
            }
        } catch (ex: Throwable) {
            LogUtils.logErrorWithCause("safeRun", ex.message, ex)
        }
        val state = state
        // Each flow is handed, with the executor and this host, to LiveDataFlows, and its
        // emissions go to the paired handler.
        ObservableUtils.subscribeWith(LiveDataFlows.observe(state.dspEnabled, executor, this), ViewActionFunction(2, this, context))
        ObservableUtils.subscribeWith(LiveDataFlows.observeChanges(state.dspEqEnabled, executor, this), MultiActionLambda(6, this, context))
        ObservableUtils.subscribeWith(LiveDataFlows.observe(state.eqEnabled, executor, this), CallbackAction(this, 8))
        ObservableUtils.subscribeWith(LiveDataFlows.observe(PreferenceHolder().preference.value, executor, this), MultiCaseCallback(3, state, DspSettingsHolder()))
        ObservableUtils.subscribeWith(LiveDataFlows.observe(DspSettingsHolder().balanceFlow.value, executor, this), StateDispatcher(4, state, PreferenceHolder()))
        ObservableUtils.subscribeWith(LiveDataFlows.observe(state.limiterEnabled, executor, this), ActionHandler(state, 7))
        ObservableUtils.subscribeWith(LiveDataFlows.observe(DspSettings().maxLevelState.value, executor, this), EventHandler(5, state, LimiterProvider()))
        ObservableUtils.subscribeWith(LiveDataFlows.observe(LimiterProvider().releaseTimePreference.value, executor, this), ViewActionFunction(3, state, DspSettings()))
        // Registration here is undone in onStop.
        register()
    }

    override fun onStop(context: Context) {
        unregister()
    }

    /**
     * Releases the session effects, then the equalizer, removing its sticky event by class so
     * later subscribers do not get a released equalizer; clearing context turns the preset
     * handlers into no-ops.
     */
    override fun onDestroy(context: Context) {
        super.onDestroy(context)
        effects.forEach { it.release(context) }
        effects.clear()
        val state = state
        state.effect?.let {
            it.release(context)
            EventSubscriber.removeStickyEvent(it.javaClass)
        }
        this.context = null
    }

    /**
     * Writes the name, preamp and every band level to the eqstate.eq file that restoreEqState
     * reads; any failure is only logged as a warning.
     */
    fun saveEqState(eq: EqualizerBase) {
        val freq = MediaPaths.pathFor(StorageLocation.EQ_PRESET)
        val preset = File(freq, "eqstate.eq")
        try {
            val fio = PresetFileIo()
            fio.name = "eqstate"
            fio.preamp = eq.getPreamp()
            val size = eq.getBandCount()
            for (level in 0 until size) {
                fio.bands.add(eq.getBandLevel(level))
            }
            fio.write(preset)
        } catch (e: Throwable) {
            LogUtils.warn(logTag, "Failed to save eqstate")
        }
    }
}
