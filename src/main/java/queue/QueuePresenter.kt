package queue

/** The play queue screen. */
interface QueuePresenter {
    fun reload()
}
