/*
 * Success callback for a load started by InterstitialLoadTask: it registers the task's loader with
 * the adapter, keyed by the ad's placement id.
 */
package app.ads.scar;

import app.lifecycle.AdLoadedCallback;

import adloaders.InterstitialAdLoader;

public final class InterstitialLoadedListener implements AdLoadedCallback {
    public final InterstitialLoadTask loadTask;

    public InterstitialLoadedListener(InterstitialLoadTask interstitialLoadTask) {
        this.loadTask = interstitialLoadTask;
    }

    @Override
    public final void onAdLoaded() {
        ScarAdapter scarAdapter = this.loadTask.scarAdapter;
        String str = this.loadTask.adInfo.placementId;
        InterstitialAdLoader interstitialAdLoader = this.loadTask.loader;
        // The placement id is the key, so a later successful load for the same placement calls
        // b.put again with the same key.
        scarAdapter.b.put(str, interstitialAdLoader);
    }
}
