/*
 * Wraps a NavItemLike (kind 0), a plain String (kind 1) or a Google Mobile Ads NativeAd (kind 2)
 * for list display. The two-argument constructor trusts the caller's kind, while the String
 * constructor fixes kind 1. Every getter switches on kind and casts source. getTitle has no
 * separate fallback, so any kind other than 0 or 1 is read as a NativeAd there.
 */
package app.info.view;

import app.helpers.TextUtils2;
import app.media.NavItemLike;

import com.google.android.gms.ads.nativead.NativeAd;

public final class NativeAdInfoItem extends ListCollector {

    // 0: source is a NavItemLike, 1: source is a String, 2: source is a NativeAd
    public final int kind;
    public final Object source;

    public NativeAdInfoItem(Object source, int kind) {
        this.source = source;
        this.kind = kind;
    }

    public NativeAdInfoItem(String source) {
        this.source = source;
        this.kind = 1;
    }

    @Override
    public String getRatingText() {
        switch (this.kind) {
            case 2:
                Double starRating = ((NativeAd) this.source).getStarRating();
                // The star rating is doubled and truncated to an int: 4.5 gives "9", 3.7 gives
                // "7", and a missing rating gives "0".
                return String.valueOf((int) ((starRating != null ? starRating : 0.0) * 2));
            default:
                return super.getRatingText();
        }
    }

    @Override
    public String getStoreName() {
        switch (this.kind) {
            case 0:
                return ((NavItemLike) this.source).getSubtitle();
            case 2:
                NativeAd ad = (NativeAd) this.source;
                // The advertiser is used when TextUtils2.emptyToNull leaves it non-null. Otherwise
                // the store is used, and "" when the store is also null.
                String advertiser = ad.getAdvertiser();
                if (advertiser != null) {
                    String advertiserString = TextUtils2.emptyToNull(advertiser);
                    if (advertiserString != null) {
                        return advertiserString;
                    }
                }
                String store = ad.getStore();
                return store == null ? "" : store;
            default:
                return super.getStoreName();
        }
    }


    @Override
    public String getDescription() {
        switch (this.kind) {
            case 2:
                String body = ((NativeAd) this.source).getBody();
                // A null body is shown as "".
                return body == null ? "" : body;
            default:
                return super.getDescription();
        }
    }

    @Override
    public final String getTitle() {
        switch (this.kind) {
            case 0:
                return ((NavItemLike) this.source).getTitle();
            case 1:
                return (String) this.source;
            default:
                // A null headline is shown as "".
                String headline = ((NativeAd) this.source).getHeadline();
                return headline == null ? "" : headline;
        }
    }
}
