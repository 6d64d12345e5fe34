package prirelor.gmmp.core;

/**
 * Told when the player stops on its own (an error or the end), so the playback session and the
 * screens are updated.
 */
public interface SessionListener {
    void onPlaybackStopped();
}
