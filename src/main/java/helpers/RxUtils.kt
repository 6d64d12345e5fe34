package helpers

import io.reactivex.rxjava3.functions.Consumer
import prirelor.gmmp.util.Logger

object RxUtils {
    /** A consumer that runs block. */
    @JvmStatic
    fun <T : Any> consumer(block: (T) -> Unit): Consumer<T> = Consumer { block(it) }

    /** A consumer that logs the errors it gets. */
    @JvmStatic
    fun errorConsumer(): Consumer<Throwable> = Consumer { error -> Logger.write(android.util.Log.ERROR, "RxUtils", error.message, error) }
}
