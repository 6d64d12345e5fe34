/*
 * Adapts an AdView2 host to the ad view-model lifecycle. onShow calls loadAd, which calls
 * destroyAds and then showAds with the three values fixed at construction. onStart calls pauseAds
 * on the host, and the owner's resume and pause callbacks pass straight through to onResumeAds and
 * onPauseAds. All state is held in the four final fields, so every reload uses the same flags and
 * size.
 */
package app.ads.view;

import app.viewmodel.BaseAdViewModel;

import misc.AdsConfig;

import app.helpers.LogTagged;

import android.util.Size;

import androidx.lifecycle.LifecycleOwner;

public final class AdBannerView extends BaseAdViewModel implements LogTagged {
    public final AdView2 adConfig;
    public final boolean adEnabled;
    public final Size adSize;
    public final boolean adVisible;

    public AdBannerView(AdView2 adView, boolean adEnabled, Size size, boolean adVisible) {
        this.adConfig = adView;
        this.adEnabled = adEnabled;
        this.adSize = size;
        this.adVisible = adVisible;
    }

    public final void loadAd() {
        this.adConfig.destroyAds();
        this.adConfig.showAds(this.adEnabled, this.adSize, this.adVisible);
        AdsConfig.INSTANCE.getClass();
    }

    @Override
    public void onShow() {
        loadAd();
    }

    @Override
    public void onStart() {
        this.adConfig.pauseAds();
    }

    @Override
    public void onResumeOwner(LifecycleOwner owner) {
        this.adConfig.onResumeAds();
    }

    @Override
    public void onPauseOwner(LifecycleOwner owner) {
        this.adConfig.onPauseAds();
    }

    @Override // app.helpers.LogTagged
    public String getLogTag() {
        return LogTagged.DefaultImpls.getLogTag(this);
    }
}
