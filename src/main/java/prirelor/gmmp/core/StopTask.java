/*
 * Runnable that hands a stop request to the service's stopPlayback when run.
 */
package prirelor.gmmp.core;

/**
 * Stops playback.
 */
public class StopTask implements Runnable {
    private final MusicService service;

    public StopTask(MusicService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.stopPlayback();
    }
}
