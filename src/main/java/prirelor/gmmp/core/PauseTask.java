/*
 * Pauses the player engine when it is playing, then saves the position, publishes the paused
 * state, releases wake locks and shows the paused notification.
 */
package prirelor.gmmp.core;

/**
 * Pauses playback, keeping the track loaded.
 */
public class PauseTask implements Runnable {
    private final MusicService service;

    public PauseTask(MusicService service) {
        this.service = service;
    }

    @Override
    public void run() {
        // When nothing is playing, the task does nothing at all.
        if (service.playerEngine != null && service.playerEngine.isPlaying()) {
            service.playerEngine.pause();
            service.savePlaybackPosition();
            if (service.mediaSessionManager != null) {
                service.mediaSessionManager.notifyPaused();
            }
            service.setPlaybackState(1);
            service.releaseWakeLocks();
            service.showNotificationWhenPaused();
        }
    }
}
