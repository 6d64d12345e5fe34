package queue

import android.content.Context
import android.view.View
import android.widget.TextView
import app.media.Track
import app.ui.base.ListItemViewHolder

/**
 * A row of the queue screen: the queued track's name and artist (a two-line row). The row menu
 * (SortMenuAction) reads the shown [track]; it is null while the row is unbound.
 */
class QueueTrackViewHolder(view: View) : ListItemViewHolder<Track>(view, true) {

    @JvmField var track: Track? = null

    private val nameView: TextView? = view.findViewById(android.R.id.text1)
    private val artistView: TextView? = view.findViewById(android.R.id.text2)

    override val item: Any? get() = track

    override fun bindItem(context: Context?, item: Track, position: Int) {
        track = item
        nameView?.text = item.name
        artistView?.text = item.artist
        super.bindItem(context, item, position)
    }

    /** A placeholder row (its page not loaded yet) shows nothing. */
    fun clear() {
        track = null
        nameView?.text = ""
        artistView?.text = ""
    }
}
