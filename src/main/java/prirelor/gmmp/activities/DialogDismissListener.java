package prirelor.gmmp.activities;

import android.content.DialogInterface;

/**
 * Closes the art screen once its save dialog is done.
 */
public class DialogDismissListener implements DialogInterface.OnDismissListener {
    private final ImageSelectorActivity activity;

    public DialogDismissListener(ImageSelectorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.finish();
    }
}
