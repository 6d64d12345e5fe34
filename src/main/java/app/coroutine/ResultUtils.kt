package app.coroutine

/** The markers and boxes of a coroutine job's completion state. */
object ResultUtils {
    /** Returned by a completion attempt while the job still waits for its children. */
    @JvmField
    val waitingChildren: Any = Marker("COMPLETING_WAITING_CHILDREN")

    /** The value a completed state holds: a boxed incomplete state gives its content. */
    @JvmStatic
    fun unbox(state: Any?): Any? = if (state is Boxed) state.state else state

    /** An incomplete state kept as a job's value. */
    class Boxed(@JvmField val state: Any?)

    private class Marker(private val name: String) {
        override fun toString(): String = name
    }
}
