package art;

/**
 * What Glide loads for an album's cover: a file path or URI to open, or (remote) the audio file whose
 * embedded picture is read. The key names the picture in Glide's caches.
 */
public final class AlbumArtModel {
    public final String key;
    public final String path;
    public final boolean remote;

    /**
     * [path] may be an album's stored art value: "EMB|<audio file>|<modified>" (the picture in the
     * file's tags, read as a remote model), "<image file>|<modified>", or either after "ALB|" (an
     * artist shown with an album's cover); the file to open is taken from it.
     */
    public AlbumArtModel(String key, String path, boolean remote) {
        this.key = key;
        String value = path.startsWith("ALB|") ? path.substring("ALB|".length()) : path;
        app.util6.Triple<String, Long, Boolean> stored = EmbeddedArtUri.parse(value);
        this.path = stored.second != null || stored.third ? stored.first : value;
        this.remote = remote || stored.third;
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
