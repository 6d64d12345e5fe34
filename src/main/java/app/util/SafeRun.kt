package app.util

import app.util3.DebugLog

/** Runs [block]; a throwable is logged and gives null instead of reaching the caller. */
inline fun <T> safeRun(block: () -> T): T? =
    try {
        block()
    } catch (e: Throwable) {
        DebugLog.logError("safeRun", e.message, e)
        null
    }

/** Subscribes [onNext]; an error is logged instead of reaching the caller. */
fun <T : Any> io.reactivex.rxjava3.core.Flowable<T>.subscribeSafe(onNext: (T) -> Unit): io.reactivex.rxjava3.disposables.Disposable =
    subscribe({ onNext(it) }, { DebugLog.logError("subscribeSafe", it.message, it) })
