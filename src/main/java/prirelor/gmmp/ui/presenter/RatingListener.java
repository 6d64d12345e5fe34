/*
 * When OK is pressed, stores the rating bar's value for the track through the media query,
 * confirms it with a toast that names the track, and closes the dialog.
 */
package prirelor.gmmp.ui.presenter;

import android.content.DialogInterface;
import android.widget.RatingBar;
import android.widget.Toast;

import prirelor.gmmp.R;
import prirelor.gmmp.data.DataManager;

/**
 * OK in the rating dialog: stores the rating set on the bar for the track.
 */
class RatingListener implements DialogInterface.OnClickListener {
    private final LibraryPresenter presenter;
    private final RatingBar ratingBar;
    private final long trackId;
    private final String name;

    RatingListener(LibraryPresenter presenter, RatingBar ratingBar, long trackId, String name) {
        this.presenter = presenter;
        this.ratingBar = ratingBar;
        this.trackId = trackId;
        this.name = name;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The rating is stored even when the activity is gone; only the toast needs the activity.
        DataManager.getInstance().getMediaQuery().setRating(trackId, ratingBar.getRating());
        if (presenter.getActivity() != null) {
            // A track named Song rated 3.5 gives "Song: " followed by the rating label from
            // resources and then " 3.5".
            Toast.makeText(presenter.getActivity(), name + ": " + presenter.getString(R.string.rating) + " "
                    + ratingBar.getRating(), Toast.LENGTH_SHORT).show();
        }
        dialog.dismiss();
    }
}
