package events;

import android.content.res.Configuration;
import android.content.res.Resources;

import core.AppContext;

/**
 * The current screen orientation as Configuration reports it (1 portrait, 2 landscape); 0
 * (undefined) while the application resources are not available.
 */
public final class OrientationHelper {
    private OrientationHelper() {
    }

    public static int getOrientation() {
        Resources resources = AppContext.resources;
        Configuration configuration = resources != null ? resources.getConfiguration() : null;
        return configuration != null ? configuration.orientation : Configuration.ORIENTATION_UNDEFINED;
    }
}
