package prirelor.gmmp.core;

import prirelor.gmmp.data.model.MediaTrack;
import prirelor.gmmp.util.Logger;

/**
 * A track ended with nothing prepared after it: the queue moves on (or ends). A player error
 * skips to the next track.
 */
public class ServicePlayerListener implements PlayerListener {
    private final MusicService service;

    public ServicePlayerListener(MusicService service) {
        this.service = service;
    }

    @Override
    public void onCompletion(MediaTrack finished) {
        service.runTask(() -> service.advanceAfter(false));
    }

    @Override
    public void onError(String message) {
        Logger.error("MusicService", message);
        service.runTask(() -> service.advanceAfter(false));
    }
}
