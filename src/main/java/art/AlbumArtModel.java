package art;

/**
 * What Glide loads for an album's cover: a file path or URI to open, or (remote) the audio file whose
 * embedded picture is read. The key names the picture in Glide's caches.
 */
public final class AlbumArtModel {
    public final String key;
    public final String path;
    public final boolean remote;

    public AlbumArtModel(String key, String path, boolean remote) {
        this.key = key;
        this.path = path;
        this.remote = remote;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof AlbumArtModel && key.equals(((AlbumArtModel) other).key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }
}
