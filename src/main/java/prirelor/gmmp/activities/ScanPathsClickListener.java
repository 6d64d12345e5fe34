/*
 * Opens a path input dialog for the folders the file scanner searches. The folders are kept under
 * the "file_scan_folders_string" preference, and the dialog is given
 * FileScanService.DEFAULT_FOLDERS as its defaults.
 */
package prirelor.gmmp.activities;

import android.view.View;
import prirelor.gmmp.data.scanner.FileScanService;
import prirelor.gmmp.views.PathInputDialog;

/**
 * Edits the folders the scan looks in.
 */
public class ScanPathsClickListener implements View.OnClickListener {
    private final ScannerActivity activity;

    public ScanPathsClickListener(ScannerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        new PathInputDialog(activity, "file_scan_folders_string", FileScanService.DEFAULT_FOLDERS).show();
    }
}
