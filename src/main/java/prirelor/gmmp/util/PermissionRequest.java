package prirelor.gmmp.util;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Asks for runtime permissions a screen needs: the listener learns at once whether they are
 * granted; when they are not, the system is asked for them (the screen sees the answer in its
 * onRequestPermissionsResult).
 */
public class PermissionRequest {
    public static final int REQUEST_CODE = 4711;

    /**
     * Told whether every permission asked for is granted.
     */
    public interface Listener {
        void onResult(boolean granted);
    }

    private final Activity activity;
    private String[] permissions = new String[0];

    public PermissionRequest(Activity activity) {
        this.activity = activity;
    }

    public PermissionRequest request(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public void then(Listener listener) {
        boolean granted = true;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        if (!granted) {
            ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
        }
        listener.onResult(granted);
    }
}
