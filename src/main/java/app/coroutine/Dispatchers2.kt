package app.coroutine

import app.scheduling.DefaultDispatcher

/** The dispatchers the copied coroutine helpers name. */
object Dispatchers2 {
    @JvmField
    val DEFAULT: DefaultDispatcher = DefaultDispatcher()
}
