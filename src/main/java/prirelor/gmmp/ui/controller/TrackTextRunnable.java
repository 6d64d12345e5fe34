package prirelor.gmmp.ui.controller;

/**
 * Shows the track's title and artist in the mini player (run on the screen's thread).
 */
public class TrackTextRunnable implements Runnable {
    private final DrawerUIController controller;
    private final String track;
    private final String artistAlbum;

    public TrackTextRunnable(DrawerUIController controller, String track, String artistAlbum) {
        this.controller = controller;
        this.track = track;
        this.artistAlbum = artistAlbum;
    }

    @Override
    public void run() {
        if (controller.m_MiniTrackText != null) {
            controller.m_MiniTrackText.setText(track);
        }
        if (controller.m_MiniArtistAlbumText != null) {
            controller.m_MiniArtistAlbumText.setText(artistAlbum);
        }
    }
}
