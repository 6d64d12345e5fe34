/*
 * Returns true exactly when ConnectivityManager reports an active network info object; the state
 * of that network is not inspected further.
 */
package prirelor.gmmp.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil
{
    public static boolean isNetworkAvailable(Context TheContext)
    {
        ConnectivityManager connectivity_manager = (ConnectivityManager) TheContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetworkInfo = connectivity_manager.getActiveNetworkInfo();

        return (activeNetworkInfo != null);
    }
}
