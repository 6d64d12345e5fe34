package prirelor.gmmp.ui.presenter;

import android.content.DialogInterface;

/**
 * Cancel in the rating dialog: closes it, the rating unchanged.
 */
class RatingCancelListener implements DialogInterface.OnClickListener {
    private final LibraryPresenter presenter;

    RatingCancelListener(LibraryPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
