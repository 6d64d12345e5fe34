package app.util2

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import app.background.BackgroundRenderer
import app.graphics.Colors
import app.playinginfo.PlayingInfoArtStyle
import art.AlbumArtModel
import art.Artwork
import com.bumptech.glide.Glide
import prirelor.gmmp.ui.shared.view.CrossfadeImageView

/**
 * Background style 2: the artwork itself, unblurred, darkened by an overlay that follows the
 * style's brightness (the blurred style 3 does the same with a blur).
 */
class ArtBackgroundRenderer : BackgroundRenderer {

    override fun bindBackground(context: Context, artworkPath: Artwork, artStyle: PlayingInfoArtStyle, backgroundArt: CrossfadeImageView, backgroundShade: View?) {
        backgroundArt.loadInto(Glide.with(backgroundArt).load(artworkPath))
        backgroundShade?.setBackgroundColor(Colors.withAlpha(Color.BLACK, (255.0 * (1.0 - artStyle.brightness)).toInt()))
    }

    override fun bindImage(context: Context, artworkModel: AlbumArtModel, artStyle: PlayingInfoArtStyle, imageView: ImageView) {
        Glide.with(imageView).load(artworkModel).into(imageView)
    }
}
