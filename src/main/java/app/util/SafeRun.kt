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
