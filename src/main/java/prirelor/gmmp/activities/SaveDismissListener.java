package prirelor.gmmp.activities;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * When the save dialog closes after saving went through, the tag editor closes with RESULT_OK;
 * after a failure it stays open.
 */
public class SaveDismissListener implements DialogInterface.OnDismissListener {
    private final TagEditorActivity activity;

    public SaveDismissListener(TagEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (activity.saving) {
            activity.saving = false;
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }
}
