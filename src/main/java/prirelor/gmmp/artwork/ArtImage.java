package prirelor.gmmp.artwork;

/**
 * One candidate album art image: a local file ("EMB|" + audio path for embedded art) or a URL,
 * with its size in pixels when known.
 */
public class ArtImage {
    public final boolean local;
    public final String path;
    public final int width;
    public final int height;

    public ArtImage(boolean local, String path, int width, int height) {
        this.local = local;
        this.path = path;
        this.width = width;
        this.height = height;
    }

    public boolean isEmbedded() {
        return path != null && path.startsWith("EMB|");
    }
}
