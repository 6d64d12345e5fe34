package prirelor.gmmp.activities;

import prirelor.gmmp.util.StringUtil;

/**
 * Reads a raw text resource (in the background) and shows it in the about screen's text.
 */
public class LoadRawResourceTask implements Runnable {
    private final AboutActivity activity;
    private final int resourceId;

    public LoadRawResourceTask(AboutActivity activity, int resourceId) {
        this.activity = activity;
        this.resourceId = resourceId;
    }

    @Override
    public void run() {
        final String text = StringUtil.getStringFromTextFile(activity, resourceId);
        activity.runOnUiThread(() -> {
            if (activity.aboutText != null) {
                activity.aboutText.setText(text);
                if (activity.scrollView != null) {
                    activity.scrollView.scrollTo(0, 0);
                }
            }
        });
    }
}
