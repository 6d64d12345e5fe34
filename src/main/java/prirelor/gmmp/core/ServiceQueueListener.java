package prirelor.gmmp.core;

import prirelor.gmmp.data.model.MediaTrack;

/**
 * The player went on to the prepared next track by itself: the queue position follows it and the
 * track after it is prepared.
 */
public class ServiceQueueListener implements QueueListener {
    private final MusicService service;

    public ServiceQueueListener(MusicService service) {
        this.service = service;
    }

    @Override
    public void onNextTrackStarted(final MediaTrack track) {
        service.runTask(() -> service.followEngine(track));
    }
}
