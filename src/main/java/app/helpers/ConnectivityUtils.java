package app.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

/** Whether image requests may be started or cleared for a view's context. */
public final class ConnectivityUtils {
    private ConnectivityUtils() {
    }

    /**
     * False while the activity behind the context is finishing or destroyed (the image loader
     * refuses requests for it then); true for any other context.
     */
    public static boolean canLoadImages(Context context) {
        Context c = context;
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) {
                Activity activity = (Activity) c;
                return !activity.isFinishing() && !activity.isDestroyed();
            }
            c = ((ContextWrapper) c).getBaseContext();
        }
        return true;
    }
}
