/*
 * Sets the songs page's menu bar text from the count given at construction, by way of the page's
 * activity. It can be run from any thread, since the text is only ever set inside runOnUiThread.
 */
package prirelor.gmmp.fragments.split;

import android.app.Activity;

import prirelor.gmmp.R;

/**
 * Shows the number of songs loaded in the page's menu bar ("Songs: 120"), on the UI thread.
 */
class SongCountUpdater implements Runnable {
    private final SplitSongsFragment fragment;
    private final int filter;
    private final int count;

    SongCountUpdater(SplitSongsFragment fragment, int filter, int count) {
        this.fragment = fragment;
        this.filter = filter;
        this.count = count;
    }

    @Override
    public void run() {
        Activity activity = fragment.getActivity();
        // A page detached from its activity gets no update, and the count is dropped rather than
        // kept.
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(() -> {
            if (fragment.m_MenuBarText != null) {
                fragment.m_MenuBarText.setText(fragment.getString(R.string.songs) + ": " + count);
            }
        });
    }
}
