package prirelor.gmmp.views;

import android.app.Activity;

/**
 * A "loading" spinner dialog over a screen while a task runs in the background.
 */
public class LoadingDialog extends ProgressBarTask {
    public LoadingDialog(Activity activity, Runnable task) {
        super(activity, task);
    }
}
