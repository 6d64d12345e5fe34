package prirelor.gmmp.activities;

import android.widget.Toast;

import prirelor.gmmp.R;
import prirelor.gmmp.util.PermissionRequest;

/**
 * Without storage access the widget can not show album art: the setup says so.
 */
public class StoragePermissionListener implements PermissionRequest.Listener {
    private final WidgetSetupActivity activity;

    public StoragePermissionListener(WidgetSetupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(boolean granted) {
        if (!granted) {
            Toast.makeText(activity, R.string.storage_permission_needed, Toast.LENGTH_LONG).show();
        }
    }
}
