/*
 * Contract for a screen that hosts a banner ad, with AdHelper holding the shared loading logic.
 * loadBannerAd builds a Google Mobile Ads AdView and picks its width from the ad container or the
 * screen size. It converts that width to dp for an anchored adaptive size and registers a listener
 * that swaps between the ad and a placeholder view. The new AdView is stored through setBannerAd,
 * and once getBannerAd is non-null, no further banner is built and loadMetadata leaves the
 * fallback view alone. The other methods are lifecycle hooks that implementers and AdBannerView
 * drive.
 */
package app.ads.view;

import app.util.AppUtils;


import misc.AdsConfig;
import misc.AppInfo;

import android.content.res.Resources;
import android.util.Size;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import prirelor.gmmp.ui.shared.view.CustomMetadataView;

import app.player3.ContextProvider;

import app.helpers.LogTagged;

import app.util3.DebugLog;

import app.device.DeviceInfo;

import core.AppContext;

import app.widgets.ListItem;

public interface AdView2 extends ContextProvider, LogTagged {

    public static final class AdHelper {
        /**
         * fixedWidth forces a 360 dp ad width; size is treated as pixels, and landscape selects
         * its longer side.
         */
        public static void loadBannerAd(AdView2 adView2, boolean fixedWidth, Size size, boolean landscape) {
            // Returns early while a banner is stored, so repeated calls never build a second
            // AdView on top of the stored one.
            if (adView2.getBannerAd() != null) {
                return;
            }
            AdView adView = new AdView(adView2.getHostContext());
            AdsConfig.INSTANCE.getClass();
            adView.setAdUnitId(AdsConfig.INSTANCE.getBannerAdUnitId());
            View adContainer = adView2.getAdContainer();
            // Prefer the container's measured width, otherwise derive it from the screen size
            int width;
            if (adContainer != null) {
                Integer valueOf = Integer.valueOf(adContainer.getMeasuredWidth());
                // A width of zero or less means the container has not been laid out yet, so the
                // screen-based branches decide instead.
                if (valueOf.intValue() <= 0) {
                    valueOf = null;
                }
                if (valueOf != null) {
                    width = valueOf.intValue();
                } else if (landscape) {
                    // Example with a 1080 x 2340 size: landscape gives 2340, halved to 1170 in
                    // split layout, and portrait gives 1080.
                    width = DeviceInfo.isSplitLayout() ? Math.max(size.getWidth(), size.getHeight()) / 2 : Math.max(size.getWidth(), size.getHeight());
                } else {
                    width = Math.min(size.getWidth(), size.getHeight());
                }
            } else if (landscape) {
                width = DeviceInfo.isSplitLayout() ? Math.max(size.getWidth(), size.getHeight()) / 2 : Math.max(size.getWidth(), size.getHeight());
            } else {
                width = Math.min(size.getWidth(), size.getHeight());
            }
            Resources resources = AppContext.resources;
            // Pixels become dp by dividing by density and truncating, so 1080 px at density 2.75
            // gives 392; without resources the width passed is 0.
            adView.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(adView2.getHostContext(), fixedWidth ? 360 : resources != null ? (int) (((float) width) / resources.getDisplayMetrics().density) : 0));
            View placeholderView = adView2.getPlaceholderView();
            FrameLayout adContainer2 = adView2.getAdContainer();
            // The listener captures the placeholder and container read just above, so later
            // changes to those getters do not reach it.
            adView.setAdListener(new AdListener() {
                @Override
                public final void onAdLoaded() {
                    FrameLayout layout = adContainer2;
                    // The ad is only swapped in while the container is attached to a window;
                    // otherwise the loaded ad is not added anywhere.
                    if (layout != null && layout.isAttachedToWindow()) {
                        if (placeholderView != null) {
                            placeholderView.setVisibility(View.GONE);
                        }
                        layout.removeAllViews();
                        layout.addView(adView);
                        adView.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public final void onAdFailedToLoad(LoadAdError error) {
                    String message = error.getMessage();
                    AppUtils.log(adView2, message, null, 2);
                    // The error message is always logged; the placeholder reappears and the ad
                    // view is hidden only when the container is attached.
                    if (adContainer2 != null && adContainer2.isAttachedToWindow()) {
                        if (placeholderView != null) {
                            placeholderView.setVisibility(View.VISIBLE);
                        }
                        adView.setVisibility(View.GONE);
                    }
                }
            });
            // A throwing loadAd is logged rather than propagated, so setBannerAd below still runs
            // and later calls take the early return.
            try {
                adView.loadAd(new AdRequest.Builder().build());
            } catch (Throwable th) {
                DebugLog.logErrorWithCause("safeRun", th.getMessage(), th);
            }
            adView2.setBannerAd(adView);
        }

        /**
         * Acts only when no banner is stored. It fills the fallback metadata view with a two-line
         * template bound to a new AppInfo, and makes the close button post the settings event
         * through AdClickListener.
         */
        public static void loadMetadata(AdView2 adView2, Size size) {
            if (adView2.getBannerAd() == null) {
                CustomMetadataView metadataView3 = adView2.getFallbackMetadataView();
                if (metadataView3 != null) {
                    ListItem listItem = new ListItem(0);
                    listItem.addLine("<align=left><typeface=sans-serif><size=16>%nm%");
                    listItem.addLine("<align=left><typeface=sans-serif><size=14>$rating(%ra%, 0.5)$ifgreater(%ra%,0,,%co%)");
                    metadataView3.populateViews(listItem);
                    listItem.bind(new AppInfo(), metadataView3.getTextColors());
                    metadataView3.setMetadataModel(listItem);
                    View closeButton = adView2.getCloseButton();
                    if (closeButton != null) {
                        closeButton.setOnClickListener(new AdClickListener());
                    }
                }
            }
        }
    }

    void destroyAds();

    AdView getBannerAd();

    Button getCloseButton();

    FrameLayout getAdContainer();

    CustomMetadataView getFallbackMetadataView();

    View getPlaceholderView();

    void hideAds();

    void onPauseAds();

    void onResumeAds();

    void onStopAds();

    void pauseAds();

    void refreshAds(boolean fixedWidth, Size size, boolean landscape);

    void setBannerAd(AdView adView);

    void showAds(boolean fixedWidth, Size size, boolean landscape);
}
