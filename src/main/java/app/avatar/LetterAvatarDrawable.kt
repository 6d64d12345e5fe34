/*
 * A Drawable that fills its bounds with one colour and draws a short text centred on it; it can
 * also render itself into a bitmap. Text size and position are computed inside draw and cached
 * until the bounds change. The factory takes the theme's accent as the text colour and blends two
 * theme colours at a random point for the background.
 */
package app.avatar

import app.palette.model.ThemeColorScheme as ColorTheme
import app.palette.model.ThemeManager

import android.animation.ArgbEvaluator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.Drawable

import kotlin.random.Random

/**
 * The text is cut to maxLength characters and then trimmed; a negative maxLength makes substring
 * throw.
 */
class LetterAvatarDrawable(
    textColor: Int,
    backgroundColor: Int,
    maxLength: Int,
    letter: String
) : Drawable() {
    /**
     * A percent of the bounds height, applied only when the bounds change, so changing it alone
     * does not resize text that is already laid out.
     */
    var textSizePercent = 40
    private val textPaint: Paint
    private val backgroundPaint: Paint
    /**
     * Copy of the last bounds used for layout; it is compared with getBounds() to detect changes.
     */
    private var bounds: Rect? = null
    private var textX = 0f
    private var textY = 0f
    val letter: String

    /**
     * Renders this drawable to a bitmap with the provided size.
     *
     * @param width  The width of the bitmap to render.
     * @param height The height of the bitmap to render.
     * @return The requested bitmap.
     */
    /** The letter picture as a bitmap of the given size. */
    fun toBitmap(width: Int, height: Int): Bitmap = renderToBitmap(width, height)

    /**
     * The drawable's own bounds are set to the bitmap size and stay that way after the call.
     */
    fun renderToBitmap(width: Int, height: Int): Bitmap {
        val bitmap: Bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas: Canvas = Canvas(bitmap)
        setBounds(0, 0, canvas.getWidth(), canvas.getHeight())
        draw(canvas)
        return bitmap
    }

    override fun draw(canvas: Canvas) {
        val textPaint: Paint = this.textPaint
        val letterText: String = this.letter
        // Rect compares by value, so layout is redone only when the bounds' coordinates change.
        if (bounds != getBounds()) {
            bounds = Rect(getBounds().left, getBounds().top, getBounds().right, getBounds().bottom)

            // Falls back to 40 percent if the percent is out of range.
            if (textSizePercent < 0 || textSizePercent > 100) {
                textSizePercent = 40
            }
            // Bounds 100 px high at 40 percent give a 40 px text size.
            textPaint.setTextSize(getBounds().height().toFloat() * textSizePercent / 100f)
            val textWidth: Float = textPaint.measureText(letterText)
            textX = getBounds().left + (getBounds().width() / 2f) - (textWidth / 2f)
            // Ascent is negative, so subtracting half of descent plus ascent moves the baseline
            // down until the glyphs sit centred vertically.
            textY = getBounds().top + (getBounds().height() / 2f) - (textPaint.descent() + textPaint.ascent()) / 2f
        }
        canvas.drawRect(bounds!!, backgroundPaint)
        canvas.drawText(letterText, textX, textY, textPaint)
    }

    /**
     * Alpha and the colour filter apply to both paints alike; the opacity stays TRANSLUCENT
     * whatever alpha is set.
     */
    override fun setAlpha(alpha: Int) {
        textPaint.setAlpha(alpha)
        backgroundPaint.setAlpha(alpha)
    }

    override fun setColorFilter(filter: ColorFilter?) {
        textPaint.setColorFilter(filter)
        backgroundPaint.setColorFilter(filter)
    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

    companion object Factory {
        /** Colour options used when a caller picks none. */
        const val DEFAULT_FLAGS: Int = 0

        fun create(
            context: Context,
            maxLength: Int,
            name: String
        ): LetterAvatarDrawable {
            val colorTheme: ColorTheme = ThemeManager.ThemeManagerFactory.getInstance(context).colorTheme
            val mainColorMode: Int = colorTheme.mainColorMode
            // The fraction is in [0, 1), so each call picks a new background between mainColorMode
            // and playingColorMode, and the same name can get different colours.
            val fraction: Float = Random.nextFloat()
            val evaluator: ArgbEvaluator = ArgbEvaluator()
            val backgroundColor: Int = evaluator.evaluate(
                fraction,
                mainColorMode,
                colorTheme.playingColorMode
            ) as Int
            return LetterAvatarDrawable(
                colorTheme.mainAccentColor,
                backgroundColor,
                maxLength,
                name
            )
        }
    }

    init {
        textPaint = Paint()
        textPaint.setAntiAlias(true)
        textPaint.setColor(textColor)
        textPaint.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL))
        backgroundPaint = Paint()
        backgroundPaint.setAntiAlias(true)
        backgroundPaint.setStyle(Paint.Style.FILL)
        backgroundPaint.setColor(backgroundColor)

        // Only the first X letters.
        this.letter = (if (letter.length <= maxLength) letter else letter.substring(0, maxLength)).trim()
    }
}
