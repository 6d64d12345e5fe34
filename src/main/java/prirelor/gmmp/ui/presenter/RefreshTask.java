package prirelor.gmmp.ui.presenter;

import android.app.Activity;

import prirelor.gmmp.loaders.LibraryCursorLoader;

/**
 * "All songs" in the song library's own list: the library lists load again (run under a
 * progress dialog).
 */
class RefreshTask implements Runnable {
    private final LibraryPresenter presenter;

    RefreshTask(LibraryPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void run() {
        Activity activity = presenter.getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(() -> {
            if (presenter.fragment != null) {
                presenter.clearHeaders();
            }
        });
        activity.getContentResolver().notifyChange(LibraryCursorLoader.CONTENT_URI, null);
    }
}
