package progress

/** A screen that shows a progress indicator driven by the events posted to it. */
interface ProgressOwner {
    fun postEvent(event: Any)
}
