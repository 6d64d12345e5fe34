package prirelor.gmmp.core;

/**
 * Plays a random album of the library.
 */
public class RandomAlbumTask implements Runnable {
    private final MusicService service;

    public RandomAlbumTask(MusicService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.playRandomAlbum();
    }
}
