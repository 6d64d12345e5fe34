package app.rx

import app.helpers.ObservableUtils
import autodispose2.ObservableSubscribeProxy
import io.reactivex.rxjava3.disposables.Disposable

object RxUtils {
    /** Subscribes callback to the values of source; an error is logged, not thrown. */
    @JvmStatic
    fun <T : Any> subscribeSafely(source: ObservableSubscribeProxy<T>, callback: (T) -> Any?): Disposable =
        source.subscribe(ObservableUtils.toConsumer(callback), ObservableUtils.defaultConsumer())
}
