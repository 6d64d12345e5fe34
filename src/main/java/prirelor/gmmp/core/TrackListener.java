package prirelor.gmmp.core;

import prirelor.gmmp.data.model.MediaTrack;

/**
 * Told by the PlaybackEngine when a track has been loaded and prepared.
 */
public interface TrackListener {
    void onTrackLoaded(MediaTrack track);
}
