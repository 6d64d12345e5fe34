package prirelor.gmmp.core;

/**
 * Applies the track changing flag: once it is cleared, the current track is published again.
 */
public class ToggleTrackChangingTask implements Runnable {
    private final MusicService service;
    private final boolean changing;

    public ToggleTrackChangingTask(MusicService service, boolean changing) {
        this.service = service;
        this.changing = changing;
    }

    @Override
    public void run() {
        if (!changing) {
            service.onTrackChanged();
        }
        service.updateNotification();
    }
}
