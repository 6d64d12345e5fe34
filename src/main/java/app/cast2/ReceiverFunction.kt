/*
 * Adapts two callbacks to one two-argument function object. The kind value selects which receiver
 * method name and signature are reported to Kotlin reflection, and which branch invoke runs. The
 * cast branch moves playback from a CastPlayer back to the first registered engine and keeps the
 * position. The other branch applies a picked color to a widget configuration.
 */
package app.cast2

import android.graphics.Color
import android.media.AudioManager
import app.async.TaskQueue
import app.colorpicker.ColorPickerView
import app.colorpicker.ColorState
import app.tasks.ManagerRunnable
import app.util.AppUtils
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.gms.cast.framework.CastSession
import prirelor.gmmp.ui.widget.WidgetConfigPresenter
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound function reference: kind 0 is PlaybackManager.onCastDisconnected,
 * kind 1 is WidgetConfigPresenter.onColorSelection.
 */
class ReceiverFunction(receiver: Any?, val kind: Int) : FunctionReferenceImpl(
    2,
    receiver,
    if (kind != 1) PlaybackManager::class.java else WidgetConfigPresenter::class.java,
    if (kind != 1) "onCastDisconnected" else "onColorSelection",
    if (kind != 1) "onCastDisconnected(Lcom/google/android/gms/cast/framework/CastSession;Z)V"
    else "onColorSelection(Lcom/afollestad/materialdialogs/MaterialDialog;I)V",
    0
), Function2<Any?, Any?, Any?> {

        /**
         * Kind 0 takes the cast path below, and every other kind is handled as a color selection.
         */
        override fun invoke(arg1: Any?, arg2: Any?) {
            if (kind != 0) {
                val materialDialog = arg1 as MaterialDialog
                val i = (arg2 as Number).toInt()
                val presenter: WidgetConfigPresenter = boundReceiver as WidgetConfigPresenter
                val colorState: ColorState = presenter.state
                // Alpha comes from the state, and only the low 24 bits of the picked color are
                // used. For example, i = 0x336699 gives red 51, green 102 and blue 153.
                colorState.config.backgroundColor = Color.argb(colorState.alpha(), i shr 16 and 0xFF, i shr 8 and 0xFF, i and 0xFF)
                val view: ColorPickerView? = presenter.view
                if (view != null) {
                    view.setColor(colorState.config.backgroundColor)
                    return
                }
                return
            }
            val castSession = arg1 as CastSession
            val hasConnection = arg2 as Boolean
            val playbackManager = boundReceiver as PlaybackManager
            AppUtils.logDebug(playbackManager, "onCastDisconnected($castSession, $hasConnection)")
            // The engine is switched back only for a cast engine with hasConnection true. In every
            // other case only the media session change below runs.
            if (playbackManager.currentEngine() is CastPlayer && hasConnection) {
                // The position is read before playerType changes, because after that change
                // currentEngine() returns the local engine.
                val currentPosition = playbackManager.currentEngine()!!.getPosition()
                (playbackManager.currentEngine() as CastPlayer).stopCoverLoads()
                TaskQueue.instance.shutdownNow(true)
                @Suppress("UNCHECKED_CAST")
                playbackManager.state.playerType = (PlayerBase.registry as Map<kotlin.reflect.KClass<out PlayerBase>, Any?>).keys.first()
                val previous = playbackManager.currentSource
                // The sources go straight to the engine, so the manager's currentSource and
                // nextSource stay unchanged. The resume offset adds the cast position to
                // previousChapterPosition, for example 30000 + 120000 = 150000. prepare(false)
                // then prepares playback without starting it.
                playbackManager.currentEngine()!!.setAudioSource(previous?.let { AudioSource(it.playable, currentPosition + it.previousChapterPosition(), it.chapters) }, false)
                playbackManager.currentEngine()!!.setAudioSource(playbackManager.nextSource, true)
                playbackManager.currentEngine()!!.prepare(false)
                playbackManager.executor.submit(ManagerRunnable(playbackManager, 6))
            }
            val mediaSessionCompat = playbackManager.mediaSession
            // Runs after either branch, so the session reports local playback even when no engine
            // switch took place.
            if (mediaSessionCompat != null) {
                mediaSessionCompat.setPlaybackToLocal(AudioManager.STREAM_MUSIC)
            }
        }
    }
