package handlers

import io.reactivex.rxjava3.functions.Consumer
import prirelor.gmmp.util.Logger

/** The error consumer of the themed views' colour streams: the error is logged, not thrown. */
class DefaultErrorHandler : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        Logger.error("DefaultErrorHandler", "Colour stream failed", error)
    }
}
