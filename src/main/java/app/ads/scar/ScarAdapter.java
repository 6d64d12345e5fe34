/*
 * Builds and starts SCAR ad loads for the rewarded (a), banner (b) and interstitial (c) formats.
 * Each method creates a loader from the context, ad info, scarConfig and the inherited d. It then
 * wires a listener that forwards events to that format's handler, and only after that hands a load
 * task to ChangeLogUtils.postToMainThread. Rewarded and interstitial tasks register their loader
 * through b.put after a successful load, while banner loads pass no such callback.
 */
package app.ads.scar;

import app.lifecycle.AdInfo;

import adloaders.BannerAdListener;
import adloaders.BannerAdLoader;
import adloaders.InterstitialAdListener;
import adloaders.InterstitialAdLoader;
import adloaders.RewardedAdListener;
import adloaders.RewardedAdLoader;

import scarconfig.ScarAdConfig;

import changelog.ChangeLogUtils;

import android.content.Context;

import com.google.android.gms.ads.AdView;
import com.unity3d.scar.adapter.common.h_2;
import com.unity3d.services.ads.gmascar.handlers.ScarBannerAdHandler;
import com.unity3d.services.ads.gmascar.handlers.ScarInterstitialAdHandler;
import com.unity3d.services.ads.gmascar.handlers.ScarRewardedAdHandler;
import com.unity3d.services.banners.BannerView;

public final class ScarAdapter extends h_2 {

    /**
     * Public and not set by the constructor; whatever it holds when a, b or c runs is the config
     * passed to the new loader.
     */
    public ScarAdConfig scarConfig;

    public ScarAdapter(com.unity3d.scar.adapter.common.c_2 adapterConfig) {
        super(adapterConfig);
    }

    @Override
    public final void a(Context context, AdInfo adInfo, ScarRewardedAdHandler scarRewardedAdHandler) {
        RewardedAdLoader rewardedAdLoader = new RewardedAdLoader(context, adInfo, this.scarConfig, this.d, 0);
        // The listener is set before the task is posted, so events from the load reach the
        // handler; it also keeps a reference to the loader.
        rewardedAdLoader.adListener = new RewardedAdListener(scarRewardedAdHandler, rewardedAdLoader);
        ChangeLogUtils.postToMainThread(new RewardedLoadTask(this, rewardedAdLoader, adInfo));
    }

    @Override
    public final void b(Context context, BannerView bannerView, AdInfo adInfo, int i, int i2, ScarBannerAdHandler scarBannerAdHandler) {
        BannerAdLoader bannerAdLoader = new BannerAdLoader(context, adInfo, this.scarConfig, this.d, 0);
        // Target view and size are stored on the loader before the load runs; i is the width and
        // i2 the height.
        bannerAdLoader.bannerView = bannerView;
        bannerAdLoader.width = i;
        bannerAdLoader.height = i2;
        // The AdView is created on the calling thread, with the same context as the loader.
        bannerAdLoader.adView = new AdView(context);
        bannerAdLoader.adListener = new BannerAdListener(scarBannerAdHandler, bannerAdLoader);
        ChangeLogUtils.postToMainThread(new BannerLoadTask(bannerAdLoader));
    }

    @Override
    public final void c(Context context, AdInfo adInfo, ScarInterstitialAdHandler scarInterstitialAdHandler) {
        InterstitialAdLoader interstitialAdLoader = new InterstitialAdLoader(context, adInfo, this.scarConfig, this.d, 0);
        interstitialAdLoader.adListener = new InterstitialAdListener(scarInterstitialAdHandler, interstitialAdLoader);
        ChangeLogUtils.postToMainThread(new InterstitialLoadTask(this, interstitialAdLoader, adInfo));
    }
}
