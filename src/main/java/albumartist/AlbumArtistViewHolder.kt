/*
 * Binds one Podcast item into a list row: it clears and fills the metadata text, loads an image
 * into the optional art view through Glide, and gives that view a shared-element transition name.
 * The constructor flags decide once whether rows are tinted from the loaded image and which
 * coloured-background mode the metadata view and button use. The companion's create derives those
 * flags from the view mode. bind starts a new image request on every call. recycle clears that
 * request and, when colouring is on, puts the row background back to the window colour before the
 * holder is reused.
 */
package albumartist

import prirelor.gmmp.R
import art.AlbumArtModel
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.cardview.widget.CardView
import androidx.core.view.ViewCompat
import app.avatar.LetterAvatarDrawable
import com.afollestad.aesthetic.views.AestheticTintedImageButton
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import app.info.view.ArtistInfoItem
import app.ui.presenter.MetadataViewHolder as ListItemViewHolder
import app.media.Podcast
import app.palette.ColorApplyingTarget
import settings.AppPreferences.get as getSettings
import app.helpers.ViewHelper.inflateLayout as inflate
import app.helpers.ConnectivityUtils.canLoadImages as isValidGlideContext
import app.viewbinding.bindOptionalView
import app.preferences.ViewModeTables as ViewModeHelper
import app.widgets.ListItem

class AlbumArtistViewHolder(
    itemView: View, inf: ListItem,
    needsColorScheme: Boolean,
    needsSubtitles: Boolean
) : ListItemViewHolder<Podcast>(itemView, inf, true) {
    val artView by bindOptionalView<ImageView>(R.id.item_album_art)
    private val scrim by bindOptionalView<View>(R.id.scrim)

    override var item: Podcast? = null

    /**
     * Non-null only when needsColorScheme is set, and bind and recycle use it purely as an on/off
     * flag. bind attaches a fresh ColorApplyingTarget to each request instead of reusing this
     * instance.
     */
    private val colorizer: ColorApplyingTarget?

    init {
        if (needsColorScheme) {
            this.colorizer = ColorApplyingTarget(itemView, settings)
            metadataView.setHasColoredBackground(2)
            (button as? AestheticTintedImageButton)?.setColoredBackground(2)
        } else {
            this.colorizer = null
            metadataView.setHasColoredBackground(0)
            (button as? AestheticTintedImageButton)?.setColoredBackground(0)
        }

        // This runs after the branch above, so subtitles force mode 2 on the metadata view even
        // when colouring is off. The button keeps the value chosen above.
        if (needsSubtitles) {
            metadataView.setHasColoredBackground(2)
        }

        // The scrim is hidden only when the row shows no text lines and has no button; any text
        // line or a button keeps it.
        if (inf.lineCount == 0 && button == null) {
            scrim?.visibility = View.GONE
        }
    }

    override fun recycle() {
        val view = artView
        // The pending Glide load is cleared only when isValidGlideContext accepts the view's
        // context; otherwise nothing is cleared.
        if (view != null && isValidGlideContext(view.context)) {
            Glide.with(view.context).clear(view)
        }
        if (colorizer != null) {
            val itemView = this.itemView
            // A CardView takes the colour through setCardBackgroundColor, and any other root view
            // gets a plain ColorDrawable.
            if (itemView is CardView) {
                itemView.setCardBackgroundColor(settings.windowBackground)
            } else {
                itemView.background = ColorDrawable(settings.windowBackground)
            }
        }
    }

    override fun bind(context: Context, item: Podcast) {
        clearText()
        this.item = item
        bindMetadata(ArtistInfoItem(item))
        artView?.run {
            val position = adapterPosition
            var request = buildImageRequest(context, item)
            if (colorizer != null) {
                // If listener gives back null, the elvis keeps the builder from before the
                // listener.
                request = request.listener(ColorApplyingTarget(itemView, settings)) ?: request
            }
            request.into(this)
            val name = item.name
            // An item with id 42 and a non-empty name gets "albumArtist-42". Every item with a
            // null or empty name shares "no_transition".
            val key = if (name.isNullOrEmpty()) "no_transition" else "albumArtist-${item.id}"
            ViewCompat.setTransitionName(this, key)
        }
    }

    fun boundItem(): Any? {
        return item
    }

    /**
     * Creates view holders and builds the album artist image requests.
     */
    companion object ViewHolderFactory {

        /**
         * The layout comes from getPrimaryResId(mode). Colouring needs isModeTwo(mode) and the
         * "dynamicTheme_grid" preference, which defaults to true. Subtitles follow
         * isModeFour(mode).
         */
        fun create(mode: Int, item: ListItem, viewGroup: ViewGroup): AlbumArtistViewHolder {
            val layoutResId = ViewModeHelper.getPrimaryResId(mode)
            return AlbumArtistViewHolder(
               inflate(viewGroup, layoutResId, false), item,
                ViewModeHelper.isModeTwo(mode) && getSettings().getBoolean("dynamicTheme_grid", true),
                ViewModeHelper.isModeFour(mode)
            )
        }

        /**
         * A non-blank author is wrapped in an AlbumArtModel and fully disk-cached. Without one,
         * the avatar drawable is loaded directly, serves as its own placeholder, and skips the
         * disk cache.
         */
        fun buildImageRequest(context: Context, item: Podcast): RequestBuilder<Drawable> {
            // The letter avatar is the error fallback when a picture is stored, or the image itself
            // when the stored picture is null or blank.
            val avatar = LetterAvatarDrawable.create(context, 2, item.name)
            item.author.takeUnless { it.isNullOrBlank() }?.run {
                val request = AlbumArtModel(this, this, false)
                val options = RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).error(avatar)
                return Glide.with(context).load(request).apply(options)
            }
            return Glide.with(context).load(avatar).placeholder(avatar).apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE))
        }
    }
}
