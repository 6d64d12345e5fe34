/*
 * Binds one release to a grid or list cell. Text lines go through the metadata base holder, cover
 * art through Glide, and the holder also sets a shared-element transition name. The companion
 * factory picks the layout and the coloring flags from the view mode, and loadAlbumArt builds the
 * art request from a context and release alone. recycle undoes what bind set up: it clears the
 * Glide load and, when artwork coloring is on, resets the background.
 */
package app.adapter

import prirelor.gmmp.R
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.cardview.widget.CardView
import com.afollestad.aesthetic.views.AestheticTintedImageButton
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.Glide
import app.media.Release
import app.ui.presenter.MetadataViewHolder as ListItemViewHolder
import app.palette.ColorApplyingTarget
import art.AlbumArtModel
import app.device.DeviceInfo
import app.helpers.ViewHelper
import app.widgets.ListItem
import app.preferences.ViewModeTables
import settings.AppPreferences
import app.info.view.GenericInfoItem
import app.viewbinding.ViewBindings
import app.avatar.LetterAvatarDrawable as MediaArt
import androidx.core.view.ViewCompat
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.load.engine.DiskCacheStrategy

class AlbumViewHolder(
    view: View,
    lineFormat: ListItem,
    dynamicColors: Boolean,
    coloredBackground: Boolean
) : ListItemViewHolder<Release>(view, lineFormat, true) {
    private val scrim: View? by ViewBindings.bindHolderView(this, R.id.textScrim)
    var album: Release? = null
    val albumArtView: ImageView? by ViewBindings.bindHolderView(this, R.id.item_album_art)
    /**
     * Non-null only when dynamic colors are on; bind and recycle check it to decide whether to
     * color from artwork and later reset the background.
     */
    private val colorizer: ColorApplyingTarget?

    init {
        if (dynamicColors) {
            colorizer = ColorApplyingTarget(itemView, settings)
            metadataView.setHasColoredBackground(2)
            (button as? AestheticTintedImageButton)?.setColoredBackground(2)
        } else {
            colorizer = null
            metadataView.setHasColoredBackground(0)
            (button as? AestheticTintedImageButton)?.setColoredBackground(0)
        }
        // A colored background forces metadata style 2 even when dynamic colors are off.
        if (coloredBackground) {
            metadataView.setHasColoredBackground(2)
        }
        // The text scrim is hidden only when the line format has no lines and the holder has no
        // button.
        if (lineFormat.lineCount == 0 && button == null) {
            if (scrim != null) {
                scrim?.visibility = View.GONE
            }
        }
    }

    override val item: Any? get() = album

    override fun bind(context: Context, item: Release) {
        // Text from a previously bound release is cleared before the new one is stored and bound.
        clearText()
        album = item
        bindMetadata(GenericInfoItem(item, 0))
        albumArtView?.let {
            val albumDrawable = loadAlbumArt(context, item)
            (colorizer?.let { _ -> albumDrawable.addListener(ColorApplyingTarget(itemView, settings)) } ?: albumDrawable).into(it)
            // Only releases with a non-empty cover URL get a unique name, for example id 42 gives
            // album-42; all others share no_transition.
            val transitionName = item.coverUrl?.takeIf { coverUrl ->
                coverUrl.isNotEmpty()
            }?.run { "album-${item.id}" } ?: "no_transition"
            ViewCompat.setTransitionName(it, transitionName)
        }
    }

    override fun recycle() {
        albumArtView?.let {
            // Glide.with throws for a destroyed activity, so the clear is skipped once the context
            // is destroyed.
            if (!DeviceInfo.isDestroyed(it.context)) {
                Glide.with(it.context).clear(it)
            }
        }
        if (colorizer != null) {
            val cardView = itemView as? CardView
            if (cardView != null) {
                cardView.setCardBackgroundColor(settings.windowBackground)
            } else {
                itemView.background = ColorDrawable(settings.windowBackground)
            }
        }
    }

    companion object Factory {
        /**
         * Dynamic colors need both a mode for which isModeTwo is true and the dynamicTheme_grid
         * preference, which defaults to true. isModeFour alone decides the colored background.
         */
        fun create(viewMode: Int, lineFormat: ListItem, group: ViewGroup): AlbumViewHolder {
            val layoutResId = ViewModeTables.getPrimaryResId(viewMode)
            return AlbumViewHolder(
                ViewHelper.inflateLayout(group, layoutResId, false),
                lineFormat,
                ViewModeTables.isModeTwo(viewMode) && (AppPreferences.get().getBoolean("dynamicTheme_grid", true)),
                ViewModeTables.isModeFour(viewMode)
            )
        }

        /**
         * A null or blank cover URL falls back to a letter avatar built from the artist name, or
         * from an empty name when that is missing. A real URL loads with full disk caching and
         * shows the avatar while loading. The avatar path loads the drawable itself, with disk
         * caching off and the same drawable as the error image.
         */
        fun loadAlbumArt(context: Context, album: Release): RequestBuilder<Drawable> {
            val placeholder = MediaArt.create(context, 2, album.artistName ?: "")
            album.coverUrl?.takeIf { !it.isBlank() }?.let {
                return Glide.with(context)
                    .load(AlbumArtModel(it, it, false))
                    .apply(
                        RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(placeholder)
                    )
            }
            return (Glide.with(context).load(placeholder).error(placeholder) as RequestBuilder<Drawable>).apply(
                RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE)
            )
        }
    }
}
