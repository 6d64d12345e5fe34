package prirelor.gmmp.core;

/**
 * Plays a random track of the library.
 */
public class RandomTrackTask implements Runnable {
    private final MusicService service;

    public RandomTrackTask(MusicService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.playRandomTrack();
    }
}
