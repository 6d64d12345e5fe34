package prirelor.gmmp.ui.controller;

import prirelor.gmmp.R;

/**
 * Shows the default cover in the mini player when the track has no art.
 */
public class ArtClearRunnable implements Runnable {
    private final DrawerUIController controller;

    public ArtClearRunnable(DrawerUIController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        if (controller.m_MiniAlbumArtButton != null) {
            controller.m_MiniAlbumArtButton.setImageResource(R.drawable.ic_np_default_album_cover);
        }
    }
}
