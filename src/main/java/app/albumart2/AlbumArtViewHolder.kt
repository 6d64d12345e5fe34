/*
 * Binds one AlbumArt to a grid cell. Its text goes through AlbumInfoItem metadata, and its image
 * is loaded by url with a letter-avatar placeholder built from the requested release's name.
 * Recycling cancels the cell's Glide request.
 */
package app.albumart2

import prirelor.gmmp.R
import android.content.Context
import android.view.View
import android.widget.ImageView
import app.avatar.LetterAvatarDrawable
import app.info.view.AlbumInfoItem
import app.media.AlbumArt
import app.media.Release
import app.media2.AppHelpers
import app.ui.presenter.MetadataViewHolder
import app.util.ContextUtils
import app.viewbinding.bindHolderView
import app.widgets.ListItem
import com.bumptech.glide.Glide

class AlbumArtViewHolder(itemView: View, listItem: ListItem, private val request: Release?) : MetadataViewHolder<AlbumArt>(
        itemView, listItem, true) {
    private val albumArtBinding = bindHolderView<AlbumArtViewHolder, ImageView>(R.id.album_art_layout)
    var albumArt: AlbumArt? = null
    override fun recycle() {
        // Glide.with throws for a destroyed activity, so the clear is skipped when the context is
        // no longer valid.
        if (ContextUtils.isValidContext(albumArtView.context)) {
            Glide.with(albumArtView.context).clear(albumArtView)
        }
    }

    val albumArtView: ImageView
        get() = albumArtBinding.get(this, ::albumArtView)!!

    override val item: Any?
        get() = albumArt

    override fun bind(context: Context, item: AlbumArt) {
        val album = item
        clearText()
        this.albumArt = album
        bindMetadata(AlbumInfoItem(album))
        // The avatar text is the release name, or an empty string when there is no release or it
        // has no name.
        AppHelpers.loadImage(context, album.url, albumArtView, LetterAvatarDrawable.Factory.create(context, 2, if (request != null) request.name ?: "" else ""))
    }

    companion object
}
