/*
 * Only dismisses the statistics dialog, whichever button index is passed in which.
 */
package prirelor.gmmp.activities;

import android.content.DialogInterface;

/**
 * Closes the library statistics.
 */
public class DbStatsOkClick implements DialogInterface.OnClickListener {
    private final PrefsActivity activity;

    public DbStatsOkClick(PrefsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
