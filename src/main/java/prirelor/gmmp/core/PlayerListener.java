package prirelor.gmmp.core;

/**
 * Told by the PlaybackEngine when the playing track ended with nothing prepared after it, or
 * when the player failed.
 */
public interface PlayerListener {
    void onCompletion(prirelor.gmmp.data.model.MediaTrack finished);

    void onError(String message);

}
