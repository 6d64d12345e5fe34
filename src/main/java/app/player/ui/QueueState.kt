package app.player.ui

import app.widgets.ListItem
import data.model.QueueItem
import io.reactivex.rxjava3.subjects.BehaviorSubject

/**
 * State the queue presenter keeps across views: the queue rows, the current position and
 * details, and the metadata lines the queue rows show per display key.
 */
class QueueState {
    /** Rows of the queue, in queue order. */
    @JvmField var items: List<QueueItem> = emptyList()

    /** Progress of the queue as the view shows it; null until the first update. */
    @JvmField var queueDetails: QueueDetails? = null

    /** 1-based position of the current track in the queue. */
    private val queuePosition: BehaviorSubject<Int> = BehaviorSubject.createDefault(0)

    fun getQueuePosition(): BehaviorSubject<Int> = queuePosition

    /** True while the metadata lines come from the user's own metadata rather than the default. */
    @JvmField var metadataDirty: Boolean = false

    /** Metadata lines of a row, by display key. */
    @JvmField val linesByKey: HashMap<String, List<ListItem>> = HashMap()

    /** The display key whose lines are in use. */
    @JvmField val keyState: KeyState = KeyState()

    class KeyState {
        private val current: BehaviorSubject<String> = BehaviorSubject.createDefault(DEFAULT_KEY)

        fun currentValueState(): BehaviorSubject<String> = current
    }

    companion object {
        const val DEFAULT_KEY = "queue"
    }
}
