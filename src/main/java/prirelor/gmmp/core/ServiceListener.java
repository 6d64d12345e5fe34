package prirelor.gmmp.core;

/**
 * Told when the playback service connects (the service) or disconnects (null), and when its
 * equalizer preset changes.
 */
public interface ServiceListener {
    void onMusicServiceChanged(MusicService service);

    /**
     * The service's equalizer preset changed.
     */
    default void onPresetChanged() {
    }
}
