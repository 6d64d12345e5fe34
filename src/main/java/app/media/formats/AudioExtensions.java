package app.media.formats;

/**
 * The file extensions AudioFileFilter lets through: pictures, lowercase without a dot. The folder art
 * and artist image searches list a folder's pictures with that filter.
 */
public final class AudioExtensions {
    public static final String[] extensions = {"png", "bmp", "jpg", "jpeg", "webp"};

    private AudioExtensions() {
    }
}
