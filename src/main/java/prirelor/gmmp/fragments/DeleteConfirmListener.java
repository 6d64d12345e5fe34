/*
 * On confirmation deletes the file at the given path, then finishes the fragment's activity; the
 * finish is skipped when the fragment is no longer attached.
 */
package prirelor.gmmp.fragments;

import android.content.DialogInterface;

import java.io.File;

/**
 * Deletes the preset file and closes the equalizer screen.
 */
public class DeleteConfirmListener implements DialogInterface.OnClickListener {
    private final EqualizerFragment fragment;
    private final String path;

    public DeleteConfirmListener(EqualizerFragment fragment, String path) {
        this.fragment = fragment;
        this.path = path;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        new File(path).delete();
        if (fragment.getActivity() != null) {
            fragment.getActivity().finish();
        }
    }
}
