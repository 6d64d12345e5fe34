package prirelor.gmmp.fragments.split;

import android.app.Activity;

import prirelor.gmmp.R;

/**
 * Shows the number of artists loaded in the page's menu bar ("Artists: 12"), on the UI thread,
 * unless the page has moved on to another section meanwhile.
 */
class ArtistCountRunnable implements Runnable {
    private final SplitArtistsFragment fragment;
    private final int loaderId;
    private final int count;

    ArtistCountRunnable(SplitArtistsFragment fragment, int loaderId, int count) {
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
                fragment.m_MenuBarText.setText(fragment.getString(R.string.artists) + ": " + count);
            }
        });
    }
}
