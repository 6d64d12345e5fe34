/*
 * Runnable that starts a banner load on the given loader with a null loaded callback, so no
 * listener registers the loader afterwards.
 */
package app.ads.scar;

import adloaders.BannerAdLoader;

public final class BannerLoadTask implements Runnable {
    public final BannerAdLoader adLoader;

    public BannerLoadTask(BannerAdLoader bannerAdLoader) {
        this.adLoader = bannerAdLoader;
    }

    @Override
    public final void run() {
        this.adLoader.loadAd(null);
    }
}
