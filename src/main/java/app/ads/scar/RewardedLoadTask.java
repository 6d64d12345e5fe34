/*
 * Runnable that starts a rewarded load and attaches a RewardedLoadedListener, which reads this
 * task's adapter, loader and ad info back on success.
 */
package app.ads.scar;

import app.lifecycle.AdInfo;

import adloaders.RewardedAdLoader;

public final class RewardedLoadTask implements Runnable {
    public final AdInfo adInfo;
    public final RewardedAdLoader loader;
    public final ScarAdapter scarAdapter;

    public RewardedLoadTask(ScarAdapter scarAdapter, RewardedAdLoader rewardedAdLoader, AdInfo adInfo) {
        this.scarAdapter = scarAdapter;
        this.loader = rewardedAdLoader;
        this.adInfo = adInfo;
    }

    @Override
    public final void run() {
        this.loader.loadAd(new RewardedLoadedListener(this));
    }
}
