package prirelor.gmmp.core;

/**
 * Runs once the service has started: checks the licence and publishes the current track.
 */
public class StartupTask implements Runnable {
    private final MusicService service;

    public StartupTask(MusicService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.checkLicense();
        service.onTrackChanged();
    }
}
