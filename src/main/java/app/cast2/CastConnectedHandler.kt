/*
 * Handles a new cast session as a function reference whose receiver is the PlaybackManager. If the
 * active engine is not yet a CastPlayer, the handler reads the local position, pauses, switches
 * the player type, and hands the sources to the cast engine. In every case where the engine ends
 * up a CastPlayer, the media session gets remote volume control.
 */
package app.cast2

import app.event.SeekPosition

import app.repository.VolumeSeekController

import com.google.android.gms.cast.framework.CastSession

import app.util.AppUtils

import kotlin.jvm.internal.FunctionReference

class CastConnectedHandler(arity: Int, receiver: Any?, owner: Class<*>?, name: String?, signature: String?, flags: Int) : FunctionReference(arity, receiver, owner, name, signature, flags), Function2<CastSession, Boolean, Any?> {
    override fun invoke(session: CastSession, resumed: Boolean) {
        val manager = receiver as PlaybackManager
        AppUtils.logDebug(manager, "onCastConnected(" + session + ", " + resumed + ")")
        // The switch is skipped when the engine is already a CastPlayer, so a repeated connect
        // does not move the sources again.
        if (manager.currentEngine() !is CastPlayer) {
            // The position is read from the local engine before the type change. After the change,
            // currentEngine() is cast to CastPlayer.
            val position = manager.currentEngine()!!.getPosition()
            manager.currentEngine()!!.pause()
            manager.state.playerType = CastPlayer::class
            AppUtils.logDebug(manager, "Connecting CastPlayer to CastSession")
            (manager.currentEngine() as CastPlayer).let {
                it.server.start()
                it.castSession = session
                it.volume = session.volume.toFloat()
                it.getRemoteClient()?.let { client -> client.registerCallback(it.statusCallback) }
                it.getRemoteClient()?.let { client -> client.addProgressListener(ProgressHandler(it), 500L) }
                // The elapsed position is added to the start, so a start of 30000 and a position
                // of 5000 give 35000.
                val currentSource = manager.currentSource?.let { item -> AudioSource(item.playable, item.startingPosition + position, item.chapters) }
                it.currentSource = currentSource
                it.nextSource = manager.nextSource
                if (resumed) {
                    it.prepare(SeekPosition.getPosition() == 2)
                } else {
                    // Without a resume, nothing is prepared. The source counts as prepared only if
                    // there is one.
                    it.prepared = currentSource != null
                    it.statusCallback.onStatusUpdated()
                }
            }
        }

        (manager.currentEngine() as? CastPlayer)?.let {
            manager.mediaSession?.setPlaybackToRemote(VolumeSeekController(it))
        }
    }
}
