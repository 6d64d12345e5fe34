/*
 * Shows one track as a list row: bind stores the track, fills the row text from a
 * FileTrackInfoItem wrapping it, and starts an image load when the layout has an art view. The
 * companion AlbumArtLoader builds that Glide request, and the album's letter avatar is the error
 * image for the path request.
 */
package app.gallery

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import art.AlbumArtModel
import app.avatar.LetterAvatarDrawable
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import prirelor.gmmp.R
import app.info.view.FileTrackInfoItem
import app.media.FullTrack
import app.ui.presenter.MetadataViewHolder
import app.viewbinding.ViewBindings
import app.widgets.ListItem

class AlbumArtViewHolder(view: View, itemView: ListItem) : MetadataViewHolder<FullTrack>(view, itemView, true) {
    val albumArtView by ViewBindings.bindOptionalView<ImageView>(this, R.id.rvAlbumArt)

    override var item: FullTrack? = null

    fun boundItem(): FullTrack? = item

    /**
     * clearText runs first, before item is replaced and the new metadata is bound.
     */
    override fun bind(context: Context, nma: FullTrack) {
        clearText()
        item = nma

        val fileTrackInfoItem = FileTrackInfoItem(nma)
        bindMetadata(fileTrackInfoItem)

        // Layouts without rvAlbumArt skip the image load, but their text is still bound.
        albumArtView?.let { imageView ->
            AlbumArtLoader.load(context, nma)
                    .into(imageView)
        }
    }

    companion object AlbumArtLoader {
        /**
         * Returns a request that has not started yet, so callers attach a target with into. A null
         * or blank lyrics value, for example "  ", takes the avatar branch. That branch uses the
         * drawable as both content and placeholder and skips the disk cache.
         */
        fun load(context: Context, nma: FullTrack): RequestBuilder<Drawable> {
            val letterAvatar = LetterAvatarDrawable.Factory.create(context, 2, nma.album)

            // Load the art from its path if there is one, else show the letter avatar only
            val request = nma.lyrics
                    ?.takeUnless { it.isBlank() }
                    ?.let {
                        Glide
                                .with(context)
                                .load(AlbumArtModel(it, it, false))
                                .apply(
                                        RequestOptions()
                                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                .error(letterAvatar))
                    } ?: Glide
                    .with(context)
                    .load(letterAvatar)
                    .placeholder(letterAvatar)
                    .apply(RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.NONE))

            return request
        }
    }
}
