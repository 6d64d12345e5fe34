/*
 * Runnable that starts an interstitial load and attaches an InterstitialLoadedListener, which
 * reads this task's adapter, loader and ad info once the load succeeds.
 */
package app.ads.scar;

import app.lifecycle.AdInfo;

import adloaders.InterstitialAdLoader;

public final class InterstitialLoadTask implements Runnable {
    public final AdInfo adInfo;
    public final InterstitialAdLoader loader;
    public final ScarAdapter scarAdapter;

    public InterstitialLoadTask(ScarAdapter scarAdapter, InterstitialAdLoader interstitialAdLoader, AdInfo adInfo) {
        this.scarAdapter = scarAdapter;
        this.loader = interstitialAdLoader;
        this.adInfo = adInfo;
    }

    @Override
    public final void run() {
        // Each run makes a new listener that holds this task itself, not copies of its fields.
        this.loader.loadAd(new InterstitialLoadedListener(this));
    }
}
