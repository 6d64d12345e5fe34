package prirelor.gmmp.activities;

import android.app.Activity;

import prirelor.gmmp.artwork.ArtImage;
import prirelor.gmmp.events.MediaStoreUpdater;

/**
 * Stores the chosen image as the album's art (in the background) and reports success as the
 * screen's result.
 */
public class ArtSaveCallback implements Runnable {
    private final ImageSelectorActivity activity;
    private final ArtImage image;

    public ArtSaveCallback(ImageSelectorActivity activity, ArtImage image) {
        this.activity = activity;
        this.image = image;
    }

    @Override
    public void run() {
        String path = activity.artManager != null
                ? activity.artManager.save(activity, activity.albumId, activity.albumArtist + " " + activity.album, image)
                : null;
        if (path != null) {
            activity.updateArtPath(path);
            MediaStoreUpdater.update(path);
            activity.setResult(Activity.RESULT_OK);
        }
    }
}
