package app.helpers

import app.media.Playable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.processors.PublishProcessor
import prirelor.gmmp.util.Logger

/** The artist line shown for a track (separators normalized). */
val Playable.artistSortKey: String
    get() = MediaQueries.artistSortKey(this)

/** An Rx consumer that runs block and logs (rather than throws) what it throws. */
fun <T : Any> safeConsumer(block: (T) -> Unit): Consumer<T> = Consumer { value ->
    try {
        block(value)
    } catch (e: Throwable) {
        Logger.write(android.util.Log.ERROR, "safeRun", e.message, e)
    }
}

/** Offers value to the processor; a failing subscriber is logged, not thrown. */
infix fun <T : Any> PublishProcessor<T>.safeRun(value: T) {
    try {
        onNext(value)
    } catch (e: Throwable) {
        Logger.write(android.util.Log.ERROR, "safeRun", e.message, e)
    }
}
