package prirelor.gmmp.fragments;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import prirelor.gmmp.core.ActivityLifecycleHelper;
import prirelor.gmmp.core.LifecycleHost;
import prirelor.gmmp.core.MusicService;

/**
 * The playback service of the screen a page is on (null while it is not connected).
 */
final class PageService {
    private PageService() {
    }

    static MusicService of(Fragment page) {
        Activity activity = page.getActivity();
        if (activity instanceof LifecycleHost) {
            ActivityLifecycleHelper helper = ((LifecycleHost) activity).getLifecycleHelper();
            return helper != null ? helper.getMusicService() : null;
        }
        return null;
    }
}
