package prirelor.gmmp.core;

import prirelor.gmmp.data.model.MediaTrack;

/**
 * A track was loaded: the notification shows it.
 */
public class ServiceTrackListener implements TrackListener {
    private final MusicService service;

    public ServiceTrackListener(MusicService service) {
        this.service = service;
    }

    @Override
    public void onTrackLoaded(MediaTrack track) {
        service.updateNotification();
    }
}
