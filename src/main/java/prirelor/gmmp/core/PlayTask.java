package prirelor.gmmp.core;

/**
 * Starts or resumes playback of the current queue entry.
 */
public class PlayTask implements Runnable {
    private final MusicService service;

    public PlayTask(MusicService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.togglePlayback();
    }
}
