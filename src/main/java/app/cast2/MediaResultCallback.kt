/*
 * Adapts a cast ResultCallback into a plain string callback. Each result is read as a
 * MediaChannelResult, and a media error passes its reason to the callback, or a localized
 * unknown-error text when there is no reason. A result without an error calls nothing.
 */
package app.cast2

import app.actions.ResourceUtils
import app.util3.DebugLog
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.google.android.gms.common.api.Result
import com.google.android.gms.common.api.ResultCallback
import prirelor.gmmp.R

class MediaResultCallback<R : Result>(val callback: (String) -> Unit) : ResultCallback<R> {
    override fun onResult(result: R) {
        val mediaResult = result as RemoteMediaClient.MediaChannelResult
        // Anything thrown while reading the error or running the callback is logged and swallowed.
        try {
            val mediaError = mediaResult.mediaError
            if (mediaError != null) {
                callback(mediaError.reason ?: ResourceUtils.getString(R.string.cast_error_unknown))
            }
        } catch (e: Throwable) {
            DebugLog.d("safeRun", e.message, e)
        }
    }
}
