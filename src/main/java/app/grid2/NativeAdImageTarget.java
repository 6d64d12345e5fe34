/*
 * Glide target that puts a loaded bitmap into a native ad's media view and then attaches the ad to
 * the holder's NativeAdView. The resource is cast to Bitmap, so the request feeding this target
 * must decode to a Bitmap. When the load is cleared, the main image is reset to null so the media
 * view stops drawing a bitmap that Glide may reuse.
 */
package app.grid2;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;

public final class NativeAdImageTarget extends com.bumptech.glide.request.target.CustomTarget<Object> {

    public final MediaView mediaView;

    public final NativeAdViewHolder<Object> holder;

    public final NativeAd nativeAd;

    public NativeAdImageTarget(MediaView mediaView, NativeAdViewHolder<Object> holder, NativeAd nativeAd) {
        this.mediaView = mediaView;
        this.holder = holder;
        this.nativeAd = nativeAd;
    }

    @Override
    public final void onResourceReady(Object resource, com.bumptech.glide.request.transition.Transition<? super Object> transition) {
        Bitmap bitmap = (Bitmap) resource;
        MediaView mediaView = this.mediaView;
        mediaView.isActivated();
        MediaContent mediaContent = mediaView.getMediaContent();
        if (mediaContent != null) {
            Resources resources = mediaView.getResources();
            mediaContent.setMainImage(new BitmapDrawable(resources, bitmap));
        }

        // Runs even when the media view has no MediaContent, so the ad is attached whether or not
        // the image was set.
        this.holder.getNativeAdView().setNativeAd(this.nativeAd);
    }

    @Override
    public final void onLoadCleared(Drawable drawable) {
        MediaView mediaView = this.mediaView;
        MediaContent mediaContent = mediaView.getMediaContent();
        if (mediaContent != null) {
            mediaContent.setMainImage(null);
        }
    }
}
