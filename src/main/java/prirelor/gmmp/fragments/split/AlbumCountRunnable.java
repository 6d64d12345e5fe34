package prirelor.gmmp.fragments.split;

import android.app.Activity;

import prirelor.gmmp.R;

/**
 * Shows the number of albums loaded in the page's menu bar ("Albums: 12"), on the UI thread,
 * unless the page has moved on to another section meanwhile.
 */
class AlbumCountRunnable implements Runnable {
    private final SplitAlbumsFragment fragment;
    private final int loaderId;
    private final int count;

    AlbumCountRunnable(SplitAlbumsFragment fragment, int loaderId, int count) {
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
                fragment.m_MenuBarText.setText(fragment.getString(R.string.albums) + ": " + count);
            }
        });
    }
}
