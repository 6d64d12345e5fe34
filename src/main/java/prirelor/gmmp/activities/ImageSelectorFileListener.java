package prirelor.gmmp.activities;

import android.app.Activity;

import prirelor.gmmp.events.MediaStoreUpdater;
import prirelor.gmmp.util.FileOperationListener;

import java.io.File;

/**
 * Once the album's art file is deleted, the album has no art any more and the screen closes.
 */
public class ImageSelectorFileListener implements FileOperationListener {
    private final ImageSelectorActivity activity;

    public ImageSelectorFileListener(ImageSelectorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFileOperationComplete(File file, boolean success) {
        if (success) {
            activity.updateArtPath(null);
            MediaStoreUpdater.update(file.getAbsolutePath());
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }
}
