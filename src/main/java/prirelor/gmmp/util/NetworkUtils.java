package prirelor.gmmp.util;

import android.content.Context;

/**
 * Network state for the screens that search online.
 */
public class NetworkUtils {
    private NetworkUtils() {
    }

    public static boolean isConnected(Context context) {
        return NetworkUtil.isNetworkAvailable(context);
    }
}
