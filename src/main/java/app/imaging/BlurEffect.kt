/*
 * Blurs a picture for Glide by drawing it into a smaller pooled bitmap and blurring that copy in
 * place. Equality, hash and cache key all come from the radius and sampling pair, so Glide treats
 * two instances with the same pair as one transformation.
 */
package app.imaging

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import app.graphics.blur.BlurUtils
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import core.AppContext
import java.security.MessageDigest

/**
 * Glide transformation that blurs a picture: it is scaled down by sampling, then blurred with the
 * radius (at most 25).
 */
class BlurEffect(private val radius: Int, private val sampling: Int) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // Integer division, floored at one pixel: a 1000x600 source with sampling 4 gives 250x150.
        // outWidth and outHeight do not affect the size.
        val width = (toTransform.width / sampling).coerceAtLeast(1)
        val height = (toTransform.height / sampling).coerceAtLeast(1)
        val bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.scale(1f / sampling, 1f / sampling)
        canvas.drawBitmap(toTransform, 0f, 0f, Paint(Paint.FILTER_BITMAP_FLAG))
        val context = AppContext.context
        // Without an app context the shrunk copy is returned unblurred. The radius is clamped, so
        // 40 becomes 25 and 0 becomes 1.
        if (context != null) {
            BlurUtils.blurBitmap(context, bitmap, radius.coerceIn(1, 25))
        }
        return bitmap
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update("app.imaging.BlurEffect($radius,$sampling)".toByteArray(CHARSET))
    }

    override fun equals(other: Any?) = other is BlurEffect && other.radius == radius && other.sampling == sampling

    override fun hashCode() = radius * 1000 + sampling
}
