@file:JvmName("Logging")

package app.logging

import android.util.Log
import io.reactivex.rxjava3.functions.Consumer
import prirelor.gmmp.util.Logger

/*
 * Log calls for Kotlin code. The receiver form (this.logDebug("...")) logs under the receiver's
 * tag; the two-argument form (logDebug(source, "...")) under the source's. A source is a tag
 * string, a LogTagged object (its log tag) or any other object (its class name).
 */

fun Any.logVerbose(message: String?) = Logger.write(Log.VERBOSE, this, message)

@JvmName("logVerboseFrom")
fun logVerbose(source: Any, message: String?) = Logger.write(Log.VERBOSE, source, message)

fun Any.logDebug(message: String?) = Logger.write(Log.DEBUG, this, message)

@JvmName("logDebugFrom")
fun logDebug(source: Any, message: String?) = Logger.write(Log.DEBUG, source, message)

fun Any.log(message: String?) = Logger.write(Log.DEBUG, this, message)

fun Any.logInfo(message: String?) = Logger.write(Log.INFO, this, message)

@JvmName("logInfoFrom")
fun logInfo(source: Any, message: String?) = Logger.write(Log.INFO, source, message)

fun Any.logMessage(message: String?) = Logger.write(Log.INFO, this, message)

@JvmName("logMessageFrom")
fun logMessage(source: Any, message: String?) = Logger.write(Log.INFO, source, message)

fun Any.logWarning(message: String?) = Logger.write(Log.WARN, this, message)

@JvmName("logWarningFrom")
fun logWarning(source: Any, message: String?) = Logger.write(Log.WARN, source, message)

fun Any.logError(message: String?, error: Throwable? = null) = Logger.write(Log.ERROR, this, message, error)

@JvmName("logErrorFrom")
fun logError(source: Any, message: String?, error: Throwable?) = Logger.write(Log.ERROR, source, message, error)

@JvmName("logExceptionFrom")
fun logException(source: Any, error: Throwable?) = Logger.write(Log.ERROR, source, error)

/** An Rx error consumer that logs each error under the receiver's tag. */
fun Any.logErrors(): Consumer<Throwable> = Consumer { error -> Logger.write(Log.ERROR, this, error) }
