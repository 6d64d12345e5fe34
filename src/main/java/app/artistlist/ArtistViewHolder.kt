/*
 * Binds one artist row or grid cell, with its text set through the base metadata binding and its
 * picture loaded through Glide, plus an optional palette background. The factory picks the layout
 * and colour flags from the view mode. bind loads the art and sets a shared-element transition
 * name, and recycle cancels the image load and resets the background to the window colour.
 */
package app.artistlist

import art.AlbumArtModel
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.cardview.widget.CardView
import androidx.core.view.ViewCompat
import app.avatar.LetterAvatarDrawable as ArtPlaceholder
import app.media.Episode
import app.palette.ColorApplyingTarget
import settings.AppPreferences
import app.ui.presenter.MetadataViewHolder as ListItemViewHolder
import app.info.view.PlaylistInfoItem as SelectableItem
import app.viewbinding.bindOptionalView
import app.helpers.ConnectivityUtils as DeviceInfo
import common.inflateLayout
import app.preferences.ViewModeTables as ViewModes
import app.widgets.ListItem
import com.afollestad.aesthetic.views.AestheticTintedImageButton
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import prirelor.gmmp.R

/**
 * colored enables palette backgrounds. vertical forces the coloured flag on metadataView whatever
 * colored says.
 */
class ArtistViewHolder(view: View, item: ListItem, colored: Boolean, vertical: Boolean) :
    ListItemViewHolder<Episode>(view, item, true) {

    companion object Factory {

        /**
         * colored is true only when isModeTwo holds for the mode and the dynamicTheme_grid
         * preference, which defaults to true, is on. vertical follows isModeFour.
         */
        fun create(viewMode: Int, data: ListItem, parent: ViewGroup): ArtistViewHolder =
                ArtistViewHolder(
                        inflateLayout(parent,
                                ViewModes.getPrimaryResId(viewMode), false),
                        data,
                        ViewModes.isModeTwo(viewMode) && AppPreferences.get()
                                .getBoolean("dynamicTheme_grid", true),
                        ViewModes.isModeFour(viewMode))

        fun buildArtRequest(context: Context, item: Episode): RequestBuilder<Drawable> {
            val placeholder = ArtPlaceholder.create(context, 2, item.name)
            // A missing or blank description counts as no art address, so a value of "  " falls
            // through to the placeholder request.
            val artUrl = item.description?.takeUnless { it.isBlank() }
            if (artUrl != null) {
                val model = AlbumArtModel(artUrl, artUrl, false)
                val options = RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(placeholder)
                // While loading, the art request shows the letter placeholder, and it caches both
                // the source and the result on disk.
                Glide.with(context).load(model).apply(options)?.let { return it }
            }
            // Without art, the placeholder drawable itself is loaded and also used on error, with
            // disk caching off.
            return Glide.with(context)
                .load(placeholder)
                .error(placeholder)
                .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE))
        }
    }

    val artView: ImageView? by bindOptionalView(R.id.item_album_art)

    var artist: Episode? = null
        private set

    private val scrim: View? by bindOptionalView(R.id.i_img)

    val backgroundHelper: ColorApplyingTarget?

    init {
        backgroundHelper = if (colored) ColorApplyingTarget(itemView, settings) else null
        metadataView.setHasColoredBackground(if (colored) 2 else 0)
        (button as? AestheticTintedImageButton)?.setColoredBackground(if (colored) 2 else 0)
        // This runs after the colored setting, so vertical mode always ends with flag 2 on
        // metadataView.
        if (vertical) metadataView.setHasColoredBackground(2)
        // The scrim is hidden only when the item template has no text lines and the layout has no
        // button.
        if (item.lineCount == 0 && button == null)
            scrim?.visibility = View.GONE
    }

    override fun bind(context: Context, data: Episode) {
        // Text is cleared first so a recycled holder keeps none of the previous artist's text, and
        // artist is stored before binding because item returns it.
        clearText()
        artist = data
        bindMetadata(SelectableItem(data))
        val imageView = artView
        imageView?.run {
            adapterPosition
            buildArtRequest(context, data)
                .run {
                    if (backgroundHelper != null) listener(ColorApplyingTarget(itemView, settings)) ?: this
                    else this
                }
                .into(this)
            // A non-empty description gives a unique transition name, so id 42 becomes artist-42;
            // all other rows share no_transition.
            ViewCompat.setTransitionName(this, if (data.description?.length ?: 0 > 0) "artist-${data.id}" else "no_transition")
        }
    }

    override fun recycle() {
        // The Glide load is cleared only when the device check allows image loading.
        artView?.takeIf { DeviceInfo.canLoadImages(it.context) }?.let { Glide.with(it.context).clear(it) }
        if (backgroundHelper != null) {
            val itemView = itemView
            val colorScheme = settings
            // A card resets its card colour and returns; any other view gets a plain colour
            // drawable.
            if (itemView is CardView) {
                itemView.setCardBackgroundColor(colorScheme.windowBackground)
                return
            }
            itemView.background = ColorDrawable(colorScheme.windowBackground)
        }
    }

    /**
     * This is null until the first bind.
     */
    override val item: Episode?
        get() = artist
}
