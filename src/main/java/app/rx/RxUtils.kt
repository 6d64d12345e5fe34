package app.rx

import app.helpers.ObservableUtils
import autodispose2.ObservableSubscribeProxy
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer
import prirelor.gmmp.util.Logger

object RxUtils {
    /** Subscribes callback to the values of source; an error is logged, not thrown. */
    @JvmStatic
    fun <T : Any> subscribeSafely(source: ObservableSubscribeProxy<T>, callback: (T) -> Any?): Disposable =
        source.subscribe(ObservableUtils.toConsumer(callback), ObservableUtils.defaultConsumer())

    /** A consumer that runs block. */
    @JvmStatic
    fun <T : Any> consumer(block: (T) -> Unit): Consumer<T> = Consumer { block(it) }

    /** A consumer that logs the errors it gets. */
    @JvmStatic
    fun errorConsumer(): Consumer<Throwable> = Consumer { error -> Logger.write(android.util.Log.ERROR, "RxUtils", error.message, error) }
}
