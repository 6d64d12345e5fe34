package app.coroutine

/** The state of a coroutine that completed with a failure: its cause, and whether it was handled. */
open class CompletedFailure(
    @JvmField val handled: Boolean,
    @JvmField val cause: Throwable
) {
    override fun toString(): String = "CompletedFailure[$cause]"
}
