/*
 * Runnable that moves playback to the given queue position through the service's jumpToIndex.
 */
package prirelor.gmmp.core;

/**
 * Skips to the queue entry at a position.
 */
public class SkipToTrackTask implements Runnable {
    private final MusicService service;
    private final int index;

    public SkipToTrackTask(MusicService service, int index) {
        this.service = service;
        this.index = index;
    }

    @Override
    public void run() {
        // Positions below 0, or at or past the queue size, are ignored.
        if (index >= 0 && index < service.getQueue().size()) {
            service.jumpToIndex(index);
        }
    }
}
