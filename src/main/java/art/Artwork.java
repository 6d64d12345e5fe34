package art;

/**
 * A track's cover as the screens pass it around: the key that names it (in Glide's caches) and
 * the audio file whose embedded picture (or folder picture) it is. Load it with glideModel().
 */
public final class Artwork {
    public final String key;
    public final String path;

    public Artwork(String key, String path) {
        this.key = key;
        this.path = path;
    }

    /** What Glide loads for this cover (the picture read from the audio file). */
    public AlbumArtModel glideModel() {
        return new AlbumArtModel(key, path, true);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Artwork && key.equals(((Artwork) other).key) && java.util.Objects.equals(path, ((Artwork) other).path);
    }

    @Override
    public int hashCode() {
        return key.hashCode() * 31 + (path == null ? 0 : path.hashCode());
    }
}
