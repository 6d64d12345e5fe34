package app.ui.queue

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import app.media.Track
import app.player3.PlaybackListener
import queue.QueueTrackViewHolder

/**
 * The queue screen's rows: the pages of queued tracks the presenter hands over (setSortOrder),
 * one row per track. As the screen's selection listener it marks rows checked (onProgress) and
 * clears them all (onStop).
 */
class QueueRowsAdapter : PagedListAdapter<Track, QueueTrackViewHolder>(SAME_TRACK), PlaybackListener {

    /** Adapter positions of the checked rows. */
    val checkedPositions = LinkedHashSet<Int>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QueueTrackViewHolder =
        QueueTrackViewHolder(
            LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_2, parent, false)
        )

    override fun onBindViewHolder(holder: QueueTrackViewHolder, position: Int) {
        holder.setChecked(position in checkedPositions)
        val track = getItem(position)
        if (track == null) holder.clear() else holder.bindItem(holder.itemView.context, track, position)
    }

    /** Toggles the row at [duration] (an adapter position). */
    override fun onProgress(duration: Int) {
        if (!checkedPositions.remove(duration)) checkedPositions.add(duration)
        notifyItemChanged(duration)
    }

    override fun onStop() {
        val positions = checkedPositions.toList()
        checkedPositions.clear()
        positions.forEach(::notifyItemChanged)
    }

    private companion object {
        val SAME_TRACK = object : DiffUtil.ItemCallback<Track>() {
            override fun areItemsTheSame(oldItem: Track, newItem: Track) = oldItem.id == newItem.id
            override fun areContentsTheSame(oldItem: Track, newItem: Track) =
                oldItem.name == newItem.name && oldItem.artist == newItem.artist
        }
    }
}
