/*
 * Displays one ArtistArt in a row: text metadata through the base class, and the image loaded by
 * url along with a LetterAvatarDrawable built from the episode's name. recycle clears the image
 * request only while the view's context is still valid, so a reused row does not get an old image.
 */
package app.library3

import android.content.Context
import android.view.View
import android.widget.ImageView
import app.avatar.LetterAvatarDrawable
import app.util.ContextUtils as ConnectivityHelper
import app.media2.AppHelpers as ImageLoader
import app.info.view.ArtInfoItem
import app.media.ArtistArt
import app.media.Episode
import app.viewbinding.ViewBindings
import app.ui.presenter.MetadataViewHolder
import app.widgets.ListItem
import com.bumptech.glide.Glide
import prirelor.gmmp.R

class ArtistArtViewHolder(view: View, listItem: ListItem, private val artistInfo: Episode?) : MetadataViewHolder<ArtistArt>(view, listItem, true) {
	companion object

	private val artistArtView: ImageView by ViewBindings.bindItemView(this, R.id.album_art_layout)

	var artist: ArtistArt? = null
	override val item: Any?
		get() = artist

	override fun recycle() {
		if( ConnectivityHelper.isValidContext(artistArtView.context) ) {
			Glide.with(artistArtView.context).clear(artistArtView)
		}
	}

	override fun bind(context: Context, item: ArtistArt) {
		val art = item
		clearText()

		// Stored so that item reports the art bound last.
		this.artist = art

		bindMetadata(ArtInfoItem(art))

		ImageLoader.loadImage(context, art.url, artistArtView, LetterAvatarDrawable.create(
			context,
			2, artistInfo?.name.orEmpty()
		))
	}
}
