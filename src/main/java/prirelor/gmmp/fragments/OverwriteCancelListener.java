/*
 * Negative button of the overwrite prompt: it only dismisses the dialog and leaves the existing
 * file as it is.
 */
package prirelor.gmmp.fragments;

import android.content.DialogInterface;

/**
 * Does not overwrite: the user picks another name.
 */
public class OverwriteCancelListener implements DialogInterface.OnClickListener {
    private final EqualizerFragment fragment;

    public OverwriteCancelListener(EqualizerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
