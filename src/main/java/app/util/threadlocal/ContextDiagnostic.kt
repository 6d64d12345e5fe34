package app.util.threadlocal

import kotlin.coroutines.CoroutineContext

/** Attached as a suppressed exception to name the coroutine context an uncaught failure came from. */
class ContextDiagnostic(private val context: CoroutineContext) : RuntimeException() {

    override fun getLocalizedMessage(): String = context.toString()

    override fun fillInStackTrace(): Throwable {
        // No stack trace: only the context is of interest.
        stackTrace = emptyArray()
        return this
    }
}
