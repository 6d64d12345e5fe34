package prirelor.gmmp.core;

/**
 * Plays the album after (or, with previous, before) the current track's album.
 */
public class AdjacentAlbumTask implements Runnable {
    private final MusicService service;
    private final boolean previous;

    public AdjacentAlbumTask(MusicService service, boolean previous) {
        this.service = service;
        this.previous = previous;
    }

    @Override
    public void run() {
        service.loadAdjacentAlbum(previous);
    }
}
