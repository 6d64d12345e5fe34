/*
 * Loads the track's cover from its tags or from an image file, then puts it on the mini player's
 * art button.
 */
package prirelor.gmmp.ui.controller;

import android.graphics.Bitmap;

import prirelor.gmmp.audioengine.Tag;
import prirelor.gmmp.data.ImageCache;
import prirelor.gmmp.data.art.cache.ArtFile;

/**
 * Shows the new track's art in the mini player (run on the screen's thread).
 */
public class ArtUpdateRunnable implements Runnable {
    private final DrawerUIController controller;
    private final ArtFile artFile;

    public ArtUpdateRunnable(DrawerUIController controller, ArtFile artFile) {
        this.controller = controller;
        this.artFile = artFile;
    }

    @Override
    public void run() {
        // With no button or no path, the art already shown is left as it is.
        if (controller.m_MiniAlbumArtButton == null || artFile.getPath() == null) {
            return;
        }
        // Embedded art is read from the audio file's own tags; otherwise the path names an image
        // file, loaded through ImageCache.
        Bitmap art = artFile.isEmbedded()
                ? new Tag(artFile.getPath(), true).getAlbumArt()
                : ImageCache.retrieveImageLocal(artFile.getPath());
        if (art != null) {
            controller.m_MiniAlbumArtButton.setImageBitmap(art);
        } else {
            // Run inline on this thread, so a failed load falls back to the default cover straight
            // away.
            new ArtClearRunnable(controller).run();
        }
    }
}
