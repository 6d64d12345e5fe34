package prirelor.gmmp.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Results every older screen handles the same way: a folder picked through the system picker is
 * kept readable and writable for later starts.
 */
public class ActivityResultHelper {
    private ActivityResultHelper() {
    }

    /**
     * True when the result was such a grant (and is now kept), false to let the screen handle it.
     */
    public static boolean handleResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            return false;
        }
        Uri uri = data.getData();
        if (uri == null || !"content".equals(uri.getScheme()) || (data.getFlags() & Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION) == 0) {
            return false;
        }
        try {
            activity.getContentResolver().takePersistableUriPermission(uri,
                    data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
            return true;
        } catch (SecurityException e) {
            Logger.error("ActivityResultHelper", "No lasting permission for " + uri + ": " + e);
            return false;
        }
    }

    public static boolean handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return handleResult(activity, requestCode, resultCode, data);
    }
}
