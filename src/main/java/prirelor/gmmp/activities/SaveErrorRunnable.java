/*
 * Shows a long toast saying that saving tags failed, made of the localized error word, a colon and
 * the exception's message; it touches the screen, so it is meant to run on the UI thread.
 */
package prirelor.gmmp.activities;

import android.widget.Toast;

import prirelor.gmmp.R;
import prirelor.gmmp.exceptions.SaveException;

/**
 * Tells the user (on the screen's thread) that saving tags failed.
 */
public class SaveErrorRunnable implements Runnable {
    private final TagEditorActivity activity;
    private final SaveException error;

    public SaveErrorRunnable(TagEditorActivity activity, SaveException error) {
        this.activity = activity;
        this.error = error;
    }

    @Override
    public void run() {
        Toast.makeText(activity, activity.getString(R.string.error) + ": " + error.getMessage(), Toast.LENGTH_LONG).show();
    }
}
