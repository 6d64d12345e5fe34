package prirelor.gmmp.fragments.split;

import android.app.Activity;

import prirelor.gmmp.R;

/**
 * Shows the number of genres loaded in the page's menu bar ("Genres: 12"), on the UI thread,
 * unless the page has moved on to another section meanwhile.
 */
class GenreCountRunnable implements Runnable {
    private final SplitGenresFragment fragment;
    private final int loaderId;
    private final int count;

    GenreCountRunnable(SplitGenresFragment fragment, int loaderId, int count) {
        this.fragment = fragment;
        this.loaderId = loaderId;
        this.count = count;
    }

    @Override
    public void run() {
        Activity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(() -> {
            if (fragment.m_MenuBarText != null && fragment.isPending(loaderId)) {
                fragment.m_MenuBarText.setText(fragment.getString(R.string.genres) + ": " + count);
            }
        });
    }
}
