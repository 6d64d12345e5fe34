package prirelor.gmmp.core;

/**
 * A screen that keeps the connection to the playback service for its fragments. A screen
 * implements one of the two getters; each answers with the other by default.
 */
public interface LifecycleHost {
    default ActivityLifecycleHelper getLifecycleHelper() {
        return getEqualizerController();
    }

    default ActivityLifecycleHelper getEqualizerController() {
        return getLifecycleHelper();
    }
}
