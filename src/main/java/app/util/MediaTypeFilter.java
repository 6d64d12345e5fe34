/*
 * Accepts files by three separate extension switches for audio, playlist and cue files, and
 * decides directories by the recurseDirectories flag alone, whatever their name.
 */
package app.util;

import app.media.extensions.FileExtensions;

import java.io.File;
import java.io.FileFilter;

public final class MediaTypeFilter implements FileFilter {
    public final boolean matchSecondType;
    public final boolean matchFirstType;
    public final boolean recurseDirectories;
    public final boolean matchThirdType;

    /**
     * Parameters come in the order audio, playlist, recurse, cue, unlike the field order; each is
     * assigned by name.
     */
    public MediaTypeFilter(boolean matchFirstType, boolean matchSecondType, boolean recurseDirectories, boolean matchThirdType) {
        this.matchSecondType = matchSecondType;
        this.matchFirstType = matchFirstType;
        this.recurseDirectories = recurseDirectories;
        this.matchThirdType = matchThirdType;
    }

    @Override
    public final boolean accept(File file) {
        if (file.isDirectory()) {
            return this.recurseDirectories;
        }
        String str = file.toString();
        // With (true, false, false, true) a .cue file passes and a playlist file fails.
        return (this.matchFirstType && AppUtils.hasExtension(str, FileExtensions.audioExtensions)) || (this.matchSecondType && AppUtils.hasExtension(str, FileExtensions.playlistExtensions)) || (this.matchThirdType && AppUtils.hasExtension(str, FileExtensions.cueExtensions));
    }
}
