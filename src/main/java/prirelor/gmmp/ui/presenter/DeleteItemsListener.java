package prirelor.gmmp.ui.presenter;

import android.content.DialogInterface;

import prirelor.gmmp.data.model.MediaTrack;

import java.util.ArrayList;

/**
 * Yes in the dialog confirming the deletion of the selected library items: deletes its tracks.
 */
class DeleteItemsListener implements DialogInterface.OnClickListener {
    private final LibraryPresenter presenter;
    private final ArrayList<MediaTrack> tracks;
    private final String title;

    DeleteItemsListener(LibraryPresenter presenter, ArrayList<MediaTrack> tracks, String title) {
        this.presenter = presenter;
        this.tracks = tracks;
        this.title = title;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        presenter.deleteTracks(tracks, title);
    }
}
