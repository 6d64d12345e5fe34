package app.text;

/**
 * Paths of tracks inside a cue sheet carry a marker in front of the file path ("/CUE|" followed
 * by the path), which callers strip before using the path as a file.
 */
public final class CueUtils {
    private CueUtils() {
    }

    /** Whether path starts with the cue marker prefix (case-sensitive). */
    public static boolean hasCuePrefix(String path, String prefix) {
        return path.startsWith(prefix);
    }
}
