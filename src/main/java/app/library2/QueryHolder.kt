/*
 * Holds one target whose type depends on the constructor, and each method casts it to the type it
 * needs. Kind 0 expects a GMDatabase, and apply returns its episode query sorted by
 * FieldComparator(0). Any other kind makes apply build QueueDetails from a queue snapshot, the
 * sticky current-track event and a BaseQueuePresenter target. The size constructor wraps an int
 * array, which incrementSelected updates in a retry loop and collectWithContinuation streams. A
 * companion caches a one-time reflective lookup of GhostView.
 */
package app.library2

import io.reactivex.rxjava3.functions.Function
import Ra.b0_2
import Ra.c0
import app.event.CurrentTrackEvent
import f1.p_2
import prirelor.gmmp.data.database.GMDatabase
import app.helpers.FieldComparator
import media.QueueSnapshot
import org.greenrobot.eventbus.EventBus
import app.player.ui.QueueDetails
import query.QueryParams
import app.ui.queue.BaseQueuePresenter
import android.view.View
import android.view.ViewGroup
import java.lang.reflect.Method
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.flow.FlowCollector

class QueryHolder : Function<Any, Any>, p_2 {
    // Selects which of the behaviours below this instance provides
    @JvmField
    val kind: Int

    @JvmField
    val target: Any?

    constructor() {
        kind = 2
        target = AtomicInteger(0)
    }

    constructor(size: Int) {
        kind = 1
        // The array starts as size zeros.
        target = c0.a(IntArray(size))
    }

    constructor(target: Any?, kind: Int) {
        this.kind = kind
        this.target = target
    }

    /**
     * Intentionally does nothing.
     */
    override fun a(view: View, group: ViewGroup) {
    }

    companion object {
        @JvmField
        var ghostViewClass: Class<*>? = null
        @JvmField
        var ghostViewClassFetched: Boolean = false
        @JvmField
        var ghostMethodA: Method? = null
        @JvmField
        var ghostMethodAFetched: Boolean = false
        @JvmField
        var ghostMethodB: Method? = null
        @JvmField
        var ghostMethodBFetched: Boolean = false

        @JvmStatic
        fun loadGhostViewClass() {
            // The fetched flag is set even when the class is missing, so the lookup runs at most
            // once and ghostViewClass then stays null.
            if (!ghostViewClassFetched) {
                try {
                    ghostViewClass = Class.forName("android.view.GhostView")
                } catch (e: ClassNotFoundException) {
                }
                ghostViewClassFetched = true
            }
        }
    }

    override fun apply(input: Any): Any {
        if (kind != 0) {
            val queueSnapshot = input as QueueSnapshot
            val currentTrackEvent = EventBus.getDefault().getStickyEvent(CurrentTrackEvent::class.java)
            val track = currentTrackEvent?.track
            val trackCount = queueSnapshot.trackCount
            // The position is asked of the presenter only when a track is current and the queue is
            // not empty. With no sticky event, track is null, so position and duration are both 0.
            val position = if (track != null && trackCount > 0) {
                ((target as BaseQueuePresenter<*>).getQueueState().getQueuePosition().value as Number).toInt()
            } else {
                0
            }
            val duration = track?.duration ?: 0
            return QueueDetails(position, trackCount, duration, queueSnapshot.totalDuration)
        }
        val params = input as QueryParams
        val list = (target as GMDatabase).getGenreDao().queryEpisodes(params)
        return list.sortedWith(FieldComparator(0))
    }

    override fun setVisibility(visibility: Int) {
        (this.target as View).visibility = visibility
    }

    /**
     * Each attempt builds a fresh array and leaves old untouched, retrying until a(old, new)
     * returns true. Example: old [3, 5, 7] with set {0, 2} gives [4, 5, 8]. Indices outside the
     * array are ignored.
     */
    fun incrementSelected(set: Set<Int>) {
        if (set.isEmpty()) return
        while (true) {
            val casObject = this.target as b0_2<IntArray>
            val old = casObject.value
            val new = IntArray(old.size)

            for (index in old.indices) {
                new[index] = if (index !in set) old[index] else old[index] + 1
            }
            if (!casObject.a(old, new)) {
                continue
            }
            break
        }
    }

    suspend fun collectWithContinuation(collector: FlowCollector<IntArray>) {
        (this.target as b0_2<IntArray>).collect(collector)
    }
}
