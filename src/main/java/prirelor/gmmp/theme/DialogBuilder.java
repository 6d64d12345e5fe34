package prirelor.gmmp.theme;

import android.app.AlertDialog;
import android.content.Context;

/**
 * An alert dialog builder with the current theme's light or dark dialog style.
 */
public class DialogBuilder extends AlertDialog.Builder {
    public DialogBuilder(Context context) {
        super(context, ThemeManager.getInstance().isNightTheme()
                ? android.R.style.Theme_DeviceDefault_Dialog_Alert
                : android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
    }
}
