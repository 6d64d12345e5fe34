package casting

import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.google.android.gms.common.api.ResultCallback

/** Playback on a cast device: where a load starts, its client, and the load waiting to be sent. */
interface CastPlayback {
    var startIndex: Int
    var startPosition: Int
    var pendingLoad: Any?
    val clientCallback: RemoteMediaClient.Callback
    fun remoteMediaClient(): RemoteMediaClient?
    fun reportError(result: RemoteMediaClient.MediaChannelResult)
}

/** Hands the result of a cast request to [onResult]. */
class ResultCallbackAdapter(private val onResult: (RemoteMediaClient.MediaChannelResult) -> Unit) :
    ResultCallback<RemoteMediaClient.MediaChannelResult> {
    override fun onResult(result: RemoteMediaClient.MediaChannelResult) = onResult.invoke(result)
}
