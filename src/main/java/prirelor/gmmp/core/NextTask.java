package prirelor.gmmp.core;

/**
 * Skips to the next entry (as the shuffle mode says); after the last one the end of queue setting applies.
 */
public class NextTask implements Runnable {
    private final MusicService service;

    public NextTask(MusicService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.advanceAfter(true);
    }
}
