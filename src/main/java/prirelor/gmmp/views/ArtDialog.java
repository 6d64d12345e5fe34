package prirelor.gmmp.views;

import android.app.Activity;

/**
 * A progress dialog over a screen while a task (saving art, writing tags, deleting) runs in the
 * background; it closes when the task is done.
 */
public class ArtDialog extends ProgressBarTask {
    public ArtDialog(Activity activity, Runnable task) {
        super(activity, task);
    }

    public void open() {
        start();
    }

    public void execute() {
        start();
    }
}
