package helpers;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import prirelor.gmmp.util.Logger;

/** Opens web pages. */
public final class ConnectionHelpers {
    /** Opens [url] in the browser; nothing happens (it is logged) when no app can show it. */
    public static void openUrl(Context context, String url) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            Logger.warn("ConnectionHelpers", "No app opens " + url, e);
        }
    }

    private ConnectionHelpers() {
    }
}
