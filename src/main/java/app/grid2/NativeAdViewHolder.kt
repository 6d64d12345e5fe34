/*
 * Renders a native ad row: the factory inflates a layout chosen from view mode and grid size, and
 * bindViews registers that layout's views with the Google Mobile Ads NativeAdView. loadAd checks
 * the ad held in cachedAd. When the ad is missing or expired, loadAd hides the ad view, shows the
 * fallback view and binds AppInfo metadata into it. recycle and finalize clear cachedAd, so a
 * later loadAd shows the fallback unless a new ad is set first.
 */
package app.grid2

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatButton
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAdView
import prirelor.gmmp.R
import prirelor.gmmp.ui.shared.view.MetadataTextView
import app.helpers.ViewHelper
import java.util.Calendar
import albumart.search.SearchHelpers as Data
import misc.AppInfo
import misc.NativeAdCacheItem
import app.ui.presenter.MetadataViewHolder
import app.format.Strings
import app.viewbinding.ViewBindings

class NativeAdViewHolder<T : Any>(view: View) : MetadataViewHolder<T>(view,
        Strings.createTwoLine(0, "<align=left><typeface=sans-serif><size=16>%nm%",
                "<align=left><typeface=sans-serif><size=14>\$rating(%ra%, 0.5)\$ifgreater(%ra%,0,,%co%)"),
        false) {

    val nativeAdView by ViewBindings.bindView<NativeAdView>(this, R.id.nativeAdView)
    private val nativeAdViewFallback by ViewBindings.bindView<View>(this, R.id.nativeAdViewFallback)

    val nativeAdIcon by ViewBindings.bindView<ImageView>(this, R.id.rvNativeAdIcon)
    private val nativeAdMediaView by ViewBindings.bindOptionalView<MediaView>(this, R.id.rvNativeAdMediaView)
    private val nativeAdCta by ViewBindings.bindView<AppCompatButton>(this, R.id.rvNativeAdCta)
    private val nativeAdHeadline by ViewBindings.bindView<MetadataTextView>(this, R.id.rvNativeAdHeadline)
    private val nativeAdRating by ViewBindings.bindView<MetadataTextView>(this, R.id.rvNativeAdRating)
    private val nativeAdBody by ViewBindings.bindOptionalView<MetadataTextView>(this, R.id.rvNativeAdBody)

    private val rvNativeAdCtaFallback by ViewBindings.bindView<AppCompatButton>(this, R.id.rvNativeAdFallbackCta)

    /**
     * Set from outside this class. loadAd nulls it once the ad expires, and recycle and finalize
     * also null it.
     */
    var cachedAd: NativeAdCacheItem? = null

    /**
     * The first two templates repeat the two lines passed to the superclass, and the third is
     * centred.
     */
    val textTemplates = listOf(
            Data.createLabeled(0, "<align=left><typeface=sans-serif><size=16>%nm%"),
            Data.createLabeled(0, "<align=left><typeface=sans-serif><size=14>\$rating(%ra%, 0.5)\$ifgreater(%ra%,0,,%co%)"),
            Data.createLabeled(0, "<align=center><typeface=sans-serif><size=14>%lyr%"))

    override fun recycle() {
        cachedAd = null
    }

    /**
     * The media and body views are attached only when the inflated layout has them. The fallback
     * call-to-action button gets an EventClickListener.
     */
    fun bindViews(context: Context) {
        nativeAdView.callToActionView = nativeAdCta
        nativeAdView.headlineView = nativeAdHeadline
        nativeAdView.starRatingView = nativeAdRating
        nativeAdView.iconView = nativeAdIcon

        nativeAdMediaView?.let {
            it.setImageScaleType(ImageView.ScaleType.FIT_CENTER)
            nativeAdView.mediaView = it
        }

        nativeAdBody?.apply {
            nativeAdView.bodyView = this
        }

        rvNativeAdCtaFallback.setOnClickListener(EventClickListener())
    }

    override val item: T? get() = null

    /** Shows the cached ad in this row, or the fallback when none is cached (the list adapters call it on bind). */
    fun bindAd(context: Context) = loadAd(context)

    fun loadAd(context: Context) {
        // A cached ad expires a minute after its last access, or 40 minutes after caching if never accessed
        cachedAd?.let {  item ->
            val timeNow = Calendar.getInstance().time.time
            // Example: an ad cached 30 minutes ago and never accessed gives 1,800,000 < 2,400,000,
            // so it is kept. An ad accessed 90 seconds ago gives 90,000 >= 60,000, so it is
            // dropped.
            if (item.lastAccessTime?.let { (timeNow - it) >= 60000 } ?: ((timeNow - item.cacheTime) >= 2400000)) {
                null
            } else {
                item
            }
        }
                .also {
                    // Writes the result back, so an expired ad is released here. A valid ad just
                    // stays cached, and this method changes no views for it.
                    cachedAd = it
                }
                ?: run {
                    nativeAdViewFallback.visibility = View.VISIBLE
                    nativeAdView.visibility = View.GONE

                    bindMetadata(AppInfo())
                }
    }

    companion object NativeAdViewHolderFactory {
        /**
         * Grids under 50 use the a layout for each odd mode from 1 to 25. At 50 or more, modes 3,
         * 9, 13 and 17 get the c layout and modes 2, 8, 12 and 16 get the b layout. For example,
         * mode 3 gives a at size 40 and c at size 60.
         */
        fun create(viewMode: Int, parent: ViewGroup, gridSize: Int): NativeAdViewHolder<Any> {
            val layout = when {
                gridSize < 50 -> when (viewMode) {
                    1, 3, 5, 7, 9, 11, 13, 15, 17, 19, 21, 23, 25 -> R.layout.rv_holder_a_native_ad
                    else -> R.layout.rv_holder_native_ad
                }
                else -> when (viewMode) {
                    1, 5, 7, 11, 15, 19, 21, 23, 25 -> R.layout.rv_holder_a_native_ad
                    2, 8, 12, 16 -> R.layout.rv_holder_b_native_ad
                    3, 9, 13, 17 -> R.layout.rv_holder_c_native_ad
                    else -> R.layout.rv_holder_native_ad
                }
            }

            return NativeAdViewHolder(ViewHelper.inflateLayout(parent, layout, false))
        }
    }

    fun finalize() {
        // Zeroing lastAccessTime makes loadAd's expiry test treat this item as expired, since now
        // minus zero exceeds a minute.
        cachedAd?.lastAccessTime = 0L
        cachedAd = null

        nativeAdView.destroy()
    }
}
