package app.util5

/** A scheduler of background work that can drop the work of an id. */
interface ListCollector {
    fun cancel(workId: String)
}
