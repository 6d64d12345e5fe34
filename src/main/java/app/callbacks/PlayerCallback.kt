package app.callbacks

import android.content.Intent
import audio.effects.VirtualizerEffect
import prirelor.gmmp.audioengine.AudioPlayer
import prirelor.gmmp.playback.service.MusicService
import prirelor.gmmp.ui.main.talledex.TalleDexActivity
import prirelor.gmmp.ui.widget.WidgetSetupActivity
import app.util3.DebugLog
import mediasession.MediaSessionCallback
import app.cast2.PlaybackManager

/**
 * Single callback class shared by several call sites; [kind] selects which action runs on
 * [target]: 12 virtualizer strength, 14 decode priority, 15 the playback manager's active state,
 * 17 open the widget's metadata line selection; any other kind publishes the media session's
 * playback position.
 */
class PlayerCallback(
    val target: Any?,
    val kind: Int
) : (Any?) -> Any? {

    /**
     * Each kind casts target to one fixed type, so a mismatched pair throws ClassCastException.
     * Every branch returns Unit.
     */
    override operator fun invoke(p1: Any?): Any? {
        when (kind) {
            12 -> {
                val effect = target as VirtualizerEffect
                val strength = p1 as Int
                try {
                    // toShort wraps values outside -32768 to 32767; for example, 40000 becomes
                    // -25536. Any throwable from setStrength is logged and swallowed, so the
                    // caller never sees it.
                    effect.virtualizer.setStrength(strength.toShort())
                } catch (e: Throwable) {
                    DebugLog.logError("safeRun", e.message, e)
                }
            }
            14 -> (target as AudioPlayer).setDecodePriority(p1 as Int)
            15 -> (target as PlaybackManager).setActive(p1 as Boolean)
            17 -> {
                val presenter = (target as WidgetSetupActivity).presenter
                if (presenter != null) {
                    val view = presenter.view
                    if (view != null) {
                        val intent = Intent(presenter.context, TalleDexActivity::class.java)
                        intent.putExtra("metadataSelect_viewMode", 15)
                        val config = presenter.config
                        val layout = config.layoutResId
                        intent.putExtra(
                            "metadataSelect_contentResId",
                            if (layout != 2131493209 && layout != 2131493210 && layout != 2131493205) 2131820578 else 2131820577
                        )
                        val currentLayout = config.layoutResId
                        intent.putExtra(
                            "metadataSelect_categoryIndexKey",
                            if (currentLayout != 2131493205 && currentLayout != 2131493209 && currentLayout != 2131493210)
                                "widget_metadataCategoryIndex_4" else "widget_metadataCategoryIndex_2"
                        )
                        intent.putExtra("fragment_type", "fragment_metadataSelect")
                        // The result comes back to the view under request code 48297.
                        view.startActivityForResult(intent, 48297)
                    }
                }
            }
            else -> {
                val callback = target as MediaSessionCallback
                val service: MusicService? = callback.service
                val position = service?.currentPosition ?: 0
                callback.positionUpdates.onNext(position)
            }
        }
        return Unit
    }
}
