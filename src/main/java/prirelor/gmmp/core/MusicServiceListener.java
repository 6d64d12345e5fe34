package prirelor.gmmp.core;

/**
 * Told by ActivityLifecycleHelper when the playback service connects or changes, and when
 * playback changes.
 */
public interface MusicServiceListener {
    default void onServiceConnected(MusicService service) {
    }

    default void onServiceChanged(MusicService service) {
    }

    default void onPlaybackUpdate() {
    }
}
