/*
 * Success callback for a load started by RewardedLoadTask: it hands the task's loader to the
 * adapter's b.put, keyed by placement id.
 */
package app.ads.scar;

import app.lifecycle.AdLoadedCallback;

import adloaders.RewardedAdLoader;

public final class RewardedLoadedListener implements AdLoadedCallback {
    public final RewardedLoadTask loadTask;

    public RewardedLoadedListener(RewardedLoadTask rewardedLoadTask) {
        this.loadTask = rewardedLoadTask;
    }

    @Override
    public final void onAdLoaded() {
        ScarAdapter scarAdapter = this.loadTask.scarAdapter;
        String str = this.loadTask.adInfo.placementId;
        RewardedAdLoader rewardedAdLoader = this.loadTask.loader;
        // A second successful load for the same placement id calls put again with the same key.
        scarAdapter.b.put(str, rewardedAdLoader);
    }
}
