package prirelor.gmmp.ui.presenter;

import android.app.Activity;

import prirelor.gmmp.core.ActivityLifecycleHelper;
import prirelor.gmmp.core.LifecycleHost;
import prirelor.gmmp.core.MusicService;

/**
 * Base of the presenters of the older screens: the screen they work for, its playback service
 * and its strings. destroy lets go of the screen.
 */
public class BasePresenter {
    private Activity activity;

    public BasePresenter(Activity activity) {
        this.activity = activity;
    }

    public void destroy() {
        activity = null;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * The service of the screen, null while it is not connected.
     */
    public MusicService getMusicService() {
        if (activity instanceof LifecycleHost) {
            ActivityLifecycleHelper helper = ((LifecycleHost) activity).getLifecycleHelper();
            return helper != null ? helper.getMusicService() : null;
        }
        return null;
    }

    public String getString(int resId) {
        return activity.getString(resId);
    }
}
