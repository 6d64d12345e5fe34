// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads, not served): plain, no ads.
// The main image or video of a native ad.
package com.google.android.gms.ads;

import android.graphics.drawable.Drawable;

public interface MediaContent {
    Drawable getMainImage();

    void setMainImage(Drawable image);

    boolean hasVideoContent();

    float getAspectRatio();
}
