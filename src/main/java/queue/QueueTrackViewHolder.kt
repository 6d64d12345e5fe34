package queue

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import app.avatar.LetterAvatarDrawable
import app.info.view.SongFileFields
import app.media.Track
import app.ui.base.DraggableViewHolder
import app.ui.presenter.MetadataViewHolder
import app.viewbinding.ViewBindings
import app.widgets.ListItem
import art.AlbumArtModel
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import prirelor.gmmp.R

/**
 * A row of the queue screen: the queued track in the metadata lines [lines] the queue shows
 * (QueueState.linesByKey), drawn by the row's CustomMetadataView. The row menu (SortMenuAction)
 * reads the shown [track]; it is null while the row is unbound.
 */
class QueueTrackViewHolder(view: View, lines: ListItem) : MetadataViewHolder<Track>(view, lines, true), DraggableViewHolder {

    @JvmField var track: Track? = null

    /** The row's lines (app.player.ui.QueueAdapter draws a placeholder row's number in them). */
    @JvmField val model: ListItem = lines

    /** The row's drag handle (mode three layouts), null in layouts without one. */
    override val dragHandleView: View? by ViewBindings.bindOptionalView(this, R.id.drag_handle)

    override val item: Any? get() = track

    override fun bindItem(context: Context?, item: Track, position: Int) {
        track = item
        clearText()
        bindMetadata(SongFileFields(item, position + 1))
        super.bindItem(context, item, position)
    }

    /** A placeholder row (its page not loaded yet) shows nothing. */
    fun clear() {
        track = null
        clearText()
    }

    companion object {
        /** The art of [track]'s file, the album's letter avatar while it loads, when it has none or no path. */
        fun createArtRequest(context: Context, track: Track): RequestBuilder<Drawable> {
            val avatar = LetterAvatarDrawable.Factory.create(context, 2, track.album)
            if (track.path.isNotBlank()) {
                return Glide.with(context).load(AlbumArtModel(track.path, track.path, false))
                    .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(avatar).error(avatar))
            }
            return Glide.with(context).load(avatar).apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE))
        }
    }
}
