package app.storage;

/**
 * The program's folders on storage; {@link MediaPaths#pathFor} gives each one's path. The order
 * matters: MediaPaths picks the path by position.
 */
public enum StorageLocation {
    /** The program's own folder. */
    ROOT,
    /** The equalizer presets the user saved. */
    EQ_PRESET,
    /** The presets of the system equalizer. */
    ANDROID_EQ_PRESET,
    /** Saved playlists. */
    PLAYLIST,
    /** Smart playlists. */
    SMART,
    /** Album art that was downloaded or chosen. */
    ALBUMART,
    /** Artist images. */
    ARTISTART,
    /** Other files. */
    EXTRA
}
