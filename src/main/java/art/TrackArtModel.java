package art;

/**
 * What Glide loads for a track's picture: a file path or URI to open, or (remote) the audio file whose
 * embedded picture is read. The key names the picture in Glide's caches.
 */
public final class TrackArtModel {
    public final String key;
    public final String path;
    public final boolean remote;

    public TrackArtModel(String key, String path, boolean remote) {
        this.key = key;
        this.path = path;
        this.remote = remote;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof TrackArtModel && key.equals(((TrackArtModel) other).key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }
}
