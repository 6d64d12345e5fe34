package prirelor.gmmp.core;

import prirelor.gmmp.data.model.MediaTrack;

/**
 * Told by the PlaybackEngine when it moved on to the prepared next track by itself (gapless or
 * crossfade), so the queue follows.
 */
public interface QueueListener {
    void onNextTrackStarted(MediaTrack track);
}
