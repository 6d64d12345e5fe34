package prirelor.gmmp.ui.shared.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.palette.graphics.Palette
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import kotlin.math.max

/**
 * The preview of the background-style dialog: the picture at [source] shown as the now-playing
 * background would show it, under a dark scrim for [brightness]. Bound with [bindImage] it shows
 * the picture; with [bindGradient] a colour or gradient taken from it ([gradientStyle] 1 the
 * picture, 2 its main colour, 3 a linear and 4 a radial gradient of its colours); with
 * [sourceType] 3 the picture blurred by [radius] after scaling it down by [downsample]. The
 * dialog's controls change these and call [loadArt] or [updateScrim].
 */
class ConfigureBackgroundView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val imageView = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
    private val scrim = View(context)
    private var gradient = false

    /** 3: a blurred picture; other values: the picture as [bindImage] or [bindGradient] set. */
    var sourceType = 0

    /** Path or address of the picture. */
    var source: String? = null

    /** Blur radius in pixels of the scaled-down picture. */
    var radius = 0

    /** Factor the picture is scaled down by before blurring (1: not at all). */
    var downsample = 1

    /** 1 shows the picture as it is, 0 black. */
    var brightness = 1f

    var gradientStyle = 1

    init {
        addView(imageView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(scrim, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        updateScrim()
    }

    fun bindImage(url: String?, brightness: Float) {
        source = url
        this.brightness = brightness
        gradient = false
        loadArt()
    }

    fun bindGradient(url: String?, brightness: Float, gradientStyle: Int) {
        source = url
        this.brightness = brightness
        this.gradientStyle = gradientStyle
        gradient = true
        loadArt()
    }

    /** Loads the picture again and shows it with the current settings. */
    fun loadArt() {
        updateScrim()
        val path = source
        if (path.isNullOrEmpty()) {
            imageView.setImageDrawable(null)
            return
        }
        Glide.with(this).asBitmap().load(path).into(object : CustomTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                imageView.setImageDrawable(render(resource))
            }

            override fun onLoadCleared(placeholder: Drawable?) {
                imageView.setImageDrawable(placeholder)
            }
        })
    }

    /** Sets the scrim for the current [brightness]. */
    fun updateScrim() {
        val alpha = ((1f - brightness.coerceIn(0f, 1f)) * 255).toInt()
        scrim.setBackgroundColor(Color.argb(alpha, 0, 0, 0))
    }

    private fun render(bitmap: Bitmap): Drawable {
        if (sourceType == 3) {
            return android.graphics.drawable.BitmapDrawable(resources, blur(bitmap))
        }
        if (!gradient || gradientStyle <= 1) {
            return android.graphics.drawable.BitmapDrawable(resources, bitmap)
        }
        val palette = Palette.from(bitmap).generate()
        val main = palette.getDominantColor(Color.BLACK)
        if (gradientStyle == 2) {
            return ColorDrawable(main)
        }
        val colors = intArrayOf(palette.getVibrantColor(main), palette.getDarkMutedColor(Color.BLACK))
        return GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors).apply {
            if (gradientStyle == 4) {
                gradientType = GradientDrawable.RADIAL_GRADIENT
                gradientRadius = max(width, height).toFloat().coerceAtLeast(1f)
            }
        }
    }

    /** Scales the picture down by [downsample], then a box blur of [radius] across and down. */
    private fun blur(source: Bitmap): Bitmap {
        val factor = max(1, downsample)
        val w = max(1, source.width / factor)
        val h = max(1, source.height / factor)
        val small = Bitmap.createScaledBitmap(source, w, h, true)
        val r = radius
        if (r <= 0) return small
        val pixels = IntArray(w * h)
        small.getPixels(pixels, 0, w, 0, 0, w, h)
        boxBlur(pixels, w, h, r, true)
        boxBlur(pixels, w, h, r, false)
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888)
    }

    private fun boxBlur(pixels: IntArray, w: Int, h: Int, r: Int, across: Boolean) {
        val lines = if (across) h else w
        val length = if (across) w else h
        val line = IntArray(length)
        for (l in 0 until lines) {
            for (i in 0 until length) {
                line[i] = pixels[if (across) l * w + i else i * w + l]
            }
            for (i in 0 until length) {
                var a = 0; var red = 0; var green = 0; var blue = 0; var n = 0
                for (j in max(0, i - r)..minOf(length - 1, i + r)) {
                    val c = line[j]
                    a += Color.alpha(c); red += Color.red(c); green += Color.green(c); blue += Color.blue(c); n++
                }
                pixels[if (across) l * w + i else i * w + l] = Color.argb(a / n, red / n, green / n, blue / n)
            }
        }
    }
}
