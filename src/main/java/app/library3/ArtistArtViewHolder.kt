package app.library3

import android.content.Context
import android.view.View
import android.widget.ImageView
import app.avatar.LetterAvatarDrawable
import app.helpers.ConnectivityHelper
import app.images.ImageLoader
import app.info.view.ArtInfoItem
import app.media.ArtistArt
import app.media.Episode
import app.viewbinding.ViewBindings
import app.ui.presenter.MetadataViewHolder
import app.widgets.ListItem
import com.bumptech.glide.Glide

class ArtistArtViewHolder(view: View, listItem: ListItem, private val artistInfo: Episode?) : MetadataViewHolder(view, listItem, true) {
	companion object

	private val artistArtView: ImageView by ViewBindings.bindItemView(this, 2131297198)

	var artist: ArtistArt? = null
	override val item: Any?
		get() = artist

	override fun recycle() {
		// Glide.with rejects a destroyed activity, so clearing happens only when the context
		// passes this check.
		if( ConnectivityHelper.isValidContext(artistArtView.context) ) {
			Glide.with(artistArtView.context).clear(artistArtView)
		}
	}

	override fun bind(context: Context, item: Any) {
		val art = item as ArtistArt
		// Clears earlier info so a recycled holder does not keep the previous item's entries.
		clearInfo()

		this.artist = art

		addInfo(ArtInfoItem(art))

		// The letter avatar placeholder uses the artist's name, or an empty string when there is
		// no artist info.
		ImageLoader.load(context, art.url, artistArtView, LetterAvatarDrawable.create(
			context,
			2, artistInfo?.name.orEmpty()
		))
	}
}
