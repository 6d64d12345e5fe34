package app.display

import android.content.res.Resources

/** The long side of the screen divided by the short side (1.0 for a square or unknown screen). */
fun getScreenAspectRatio(resources: Resources): Float {
    val metrics = resources.displayMetrics
    val longSide = maxOf(metrics.widthPixels, metrics.heightPixels).toFloat()
    val shortSide = minOf(metrics.widthPixels, metrics.heightPixels).toFloat()
    return if (shortSide <= 0f) 1f else longSide / shortSide
}
