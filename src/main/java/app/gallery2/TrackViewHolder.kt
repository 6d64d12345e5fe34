/*
 * Binds one Track2 to a list row: metadata text through the base holder, and album art when the
 * layout has an art view. createViewHolder inflates the layout that ViewModeTables gives for the
 * view mode. bind clears old text, stores the track, binds its metadata and starts an image load.
 * recycle cancels that load only when images are allowed. loadAlbumArt requests art keyed by a
 * non-blank album artist, cached fully on disk, with a letter avatar from the album name as
 * placeholder. Without an album artist it loads the avatar itself with no disk cache.
 */
package app.gallery2

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import art.AlbumArtModel
import app.avatar.LetterAvatarDrawable
import app.helpers.ConnectivityUtils
import app.helpers.ViewHelper
import app.info.view.TrackInfoItem
import app.media.Track2
import app.preferences.ViewModeTables
import app.ui.presenter.MetadataViewHolder
import app.viewbinding.bindOptionalView
import app.widgets.ListItem
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import prirelor.gmmp.R

class TrackViewHolder(view: View, listItem: ListItem) :
    MetadataViewHolder<Track2>(view, listItem, true) {

    /**
     * Set on each bind, so it always refers to the track last bound to this holder.
     */
    override var item: Track2? = null

    /**
     * Optional because some view-mode layouts have no art view; art loading and clearing are
     * skipped when it is absent.
     */
    val albumArtView: ImageView? by bindOptionalView(R.id.item_album_art)

    override fun recycle() {
        val view = albumArtView
        // The Glide request is cleared only when images may be loaded, mirroring when loads can
        // have been made.
        if (view != null && ConnectivityUtils.canLoadImages(view.context)) {
            Glide.with(view.context).clear(view)
        }
    }

    override fun bind(context: Context, track: Track2) {
        // Old text is cleared before the new metadata is bound, so fields missing from this track
        // do not show values from a recycled row.
        clearText()
        item = track
        bindMetadata(TrackInfoItem(track))
        val view = albumArtView
        if (view != null) {
            loadAlbumArt(
                context,
                track
            ).into(view)
        }
    }

    companion object {
        fun createViewHolder(
            viewMode: Int,
            listItem: ListItem,
            group: ViewGroup
        ): TrackViewHolder {
            val layoutId = ViewModeTables.getSecondaryResId(viewMode)
            return TrackViewHolder(
                ViewHelper.inflateLayout(
                    group,
                    layoutId,
                    false
                ), listItem
            )
        }

        fun loadAlbumArt(
            context: Context,
            track: Track2
        ): RequestBuilder<Drawable> {
            // Built in every case; it is the placeholder for artist art and the image itself in
            // the fallback.
            val avatar =
                LetterAvatarDrawable.Factory.create(context, 2, track.album)
            val x = track.albumArtist

            if (x != null) {
                // A blank artist such as "  " counts as missing and falls through to the
                // avatar-only request.
                val albumArtist: String? = (if (x.isBlank()) null else x)
                if (albumArtist != null) {
                    val model = AlbumArtModel(albumArtist, albumArtist, false)
                    val options = RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(avatar)
                    val request = Glide.with(context).load(model).apply(options)

                    if (request != null) {
                        return request
                    }
                }
            }
            // Fallback for a null or blank album artist: the avatar is both model and placeholder,
            // and the disk cache is off.
            return (Glide.with(context)
                .load(avatar).placeholder(avatar) as RequestBuilder<Drawable>)
                .apply(
                    RequestOptions().diskCacheStrategy(
                        DiskCacheStrategy.NONE
                    )
                )
        }
    }
}
