/*
 * Opens a path input dialog bound to the file_ignore_folders setting when the view is clicked,
 * passing an empty string as the third argument.
 */
package prirelor.gmmp.activities;

import android.view.View;
import prirelor.gmmp.views.PathInputDialog;

/**
 * Edits the folders the scan leaves out.
 */
public class IgnorePathsClickListener implements View.OnClickListener {
    private final ScannerActivity activity;

    public IgnorePathsClickListener(ScannerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        new PathInputDialog(activity, "file_ignore_folders", "").show();
    }
}
