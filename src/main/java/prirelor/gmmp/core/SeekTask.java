/*
 * Runnable that seeks the engine to a position in milliseconds and refreshes the notification.
 */
package prirelor.gmmp.core;

/**
 * Moves playback to a position (milliseconds).
 */
public class SeekTask implements Runnable {
    private final MusicService service;
    private final int position;

    public SeekTask(MusicService service, int position) {
        this.service = service;
        this.position = position;
    }

    @Override
    public void run() {
        if (service.playerEngine != null) {
            // Negative positions are clamped to 0, the track's start.
            service.playerEngine.seekTo(Math.max(0, position));
            service.updateNotification();
        }
    }
}
