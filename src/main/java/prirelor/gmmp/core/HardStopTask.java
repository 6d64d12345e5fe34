package prirelor.gmmp.core;

/**
 * Stops playback and the service; with stopActivity the screens close too.
 */
public class HardStopTask implements Runnable {
    private final MusicService service;
    private final Boolean stopActivity;

    public HardStopTask(MusicService service, Boolean stopActivity) {
        this.service = service;
        this.stopActivity = stopActivity;
    }

    @Override
    public void run() {
        service.stopPlayback();
        service.stopAndNotify();
        if (stopActivity != null && stopActivity) {
            service.stopSelf();
        }
    }
}
