package app.session

import app.cast2.PlaybackManager
import com.google.android.gms.cast.framework.CastSession
import io.reactivex.rxjava3.functions.Function

/**
 * Stops listening for cast sessions when the playback manager goes away: removes the session
 * listener it added from the cast context's session manager.
 */
class SessionReleaseMapper(private val manager: PlaybackManager, @Suppress("unused") private val kind: Int) : Function<Any, Unit> {
    override fun apply(ignored: Any) {
        val state = manager.state
        val listener = state.sessionListener ?: return
        state.castContext?.sessionManager?.removeSessionManagerListener(listener, CastSession::class.java)
    }
}
