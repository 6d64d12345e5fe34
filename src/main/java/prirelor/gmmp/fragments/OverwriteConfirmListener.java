/*
 * Positive button of the overwrite prompt: it keeps the target path and the preset given at
 * construction and passes both to EqualizerFragment.savePreset when clicked.
 */
package prirelor.gmmp.fragments;

import android.content.DialogInterface;

/**
 * Saves the preset over the file of the same name.
 */
public class OverwriteConfirmListener implements DialogInterface.OnClickListener {
    private final EqualizerFragment fragment;
    private final String path;
    private final String preset;

    public OverwriteConfirmListener(EqualizerFragment fragment, String path, String preset) {
        this.fragment = fragment;
        this.path = path;
        this.preset = preset;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.savePreset(path, preset);
    }
}
