/*
 * Tracks cast routes through the MediaRouter. attach registers this object as the router's
 * callback for routes that take remote playback, and the route callbacks turn the playback engine
 * off while a remote route is selected and back on when it is unselected. The other methods only
 * act after attach has set the router. release removes the callback and drops the engine, after
 * which the callbacks do nothing.
 */
package prirelor.gmmp.mediaroute;

import androidx.mediarouter.media.MediaControlIntent;
import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

import prirelor.gmmp.core.MusicService;
import prirelor.gmmp.core.PlaybackEngine;

/**
 * The remote playback routes (cast devices) the service can play to. While a remote route is
 * selected the local player is disabled.
 */
public class MediaRouteManager extends MediaRouter.Callback {
    private final MediaRouteSelector selector = new MediaRouteSelector.Builder()
            .addControlCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK)
            .build();

    private MediaRouter router;
    private PlaybackEngine engine;

    public void attach(MusicService service, PlaybackEngine engine) {
        this.engine = engine;
        try {
            router = MediaRouter.getInstance(service.getApplicationContext());
            router.addCallback(selector, this);
        } catch (RuntimeException e) {
            // If the router cannot be obtained, router stays null, so isAvailable and
            // isRemoteActive report false and disconnect does nothing.
            router = null;
        }
    }

    public MediaRouteSelector getRouteSelector() {
        return selector;
    }

    public boolean isAvailable() {
        return router != null && router.isRouteAvailable(selector, 0);
    }

    public boolean isRemoteActive() {
        if (router == null) {
            return false;
        }
        MediaRouter.RouteInfo route = router.getSelectedRoute();
        return route != null && !route.isDefault() && route.matchesSelector(selector);
    }

    @Override
    public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {
        if (engine != null) {
            // Selecting the device's default route turns the engine back on, because
            // isRemoteActive is false for the default route.
            engine.setEnabled(!isRemoteActive());
        }
    }

    @Override
    public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route) {
        if (engine != null) {
            engine.setEnabled(true);
        }
    }

    public void disconnect() {
        if (router != null) {
            // Selecting the default route ends remote playback, and the route callbacks then
            // re-enable the engine.
            router.getDefaultRoute().select();
        }
    }

    public void release() {
        if (router != null) {
            router.removeCallback(this);
            router = null;
        }
        engine = null;
    }
}
