package prirelor.gmmp.core;

/**
 * The player stopped by itself: the service stops too.
 */
public class ServiceSessionListener implements SessionListener {
    private final MusicService service;

    public ServiceSessionListener(MusicService service) {
        this.service = service;
    }

    @Override
    public void onPlaybackStopped() {
        service.runTask(service::stopPlayback);
    }
}
