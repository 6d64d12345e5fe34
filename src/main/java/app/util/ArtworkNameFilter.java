/*
 * Accepts any name containing "art" in any case, so Artwork.png and also Party.mp3 match; null
 * names fail.
 */
package app.util;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Locale;

public final class ArtworkNameFilter implements FilenameFilter {
    @Override
    public final boolean accept(File file, String name) {
        return name != null && name.toLowerCase(Locale.US).contains("art");
    }
}
