package app.event

import android.content.Intent

/**
 * The result of an activity started for a result: MainActivity posts every result it gets, and
 * the screen that asked picks its own by the request code. Some subscribers name the request code
 * [requestId] and the data [intent].
 */
class ActivityResultEvent(
    @JvmField val requestCode: Int,
    @JvmField val resultCode: Int,
    @JvmField val data: Intent?
) {
    val requestId: Int
        get() = requestCode

    val intent: Intent?
        get() = data
}
