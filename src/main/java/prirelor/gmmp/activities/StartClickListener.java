/*
 * Starts a scan through the scanner screen's startScan when its button is clicked, leaving every
 * scan choice to that screen.
 */
package prirelor.gmmp.activities;

import android.view.View;

/**
 * Starts the scan with the screen's choices.
 */
public class StartClickListener implements View.OnClickListener {
    private final ScannerActivity activity;

    public StartClickListener(ScannerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.startScan();
    }
}
