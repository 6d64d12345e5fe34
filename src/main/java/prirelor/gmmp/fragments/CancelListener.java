/*
 * Handles a dialog button by dismissing the dialog and changing nothing else, so the preset stays
 * as it was.
 */
package prirelor.gmmp.fragments;

import android.content.DialogInterface;

/**
 * Keeps the preset: the dialog just closes.
 */
public class CancelListener implements DialogInterface.OnClickListener {
    private final EqualizerFragment fragment;

    public CancelListener(EqualizerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
