package art;

/**
 * A track's cover as the screens pass it around: the key that names it (its album's stored art
 * value, which also names it in Glide's caches) and the track's audio file. Load it with glideModel().
 */
public final class Artwork {
    public final String key;
    public final String path;

    public Artwork(String key, String path) {
        this.key = key;
        this.path = path;
    }

    /** What Glide loads for this cover: the album's stored art value (the key), as the lists load it. */
    public AlbumArtModel glideModel() {
        return new AlbumArtModel(key, key, false);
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
