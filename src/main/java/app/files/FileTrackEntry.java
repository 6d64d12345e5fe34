/*
 * A file entry for one CueTrack of a file: its track info and hash come from the cue track, and
 * its equality adds the cue index to the file-level check.
 */
package app.files;

import app.cue.CueTrack;
import data.model.Track2;

import java.io.File;

public final class FileTrackEntry extends FileEntry {
    public final CueTrack source;
    public final int sortOrder;

    @Override // app.files.LocalFile
    public final Track2 toTrackInfo() {
        return this.source.toTrackInfo(-1L);
    }

    @Override // app.files.FileEntry
    public final int getKind() {
        // Always returns 3, so the kind that FileEntry detected from the file is never reported
        // for these entries.
        return this.sortOrder;
    }

    @Override // app.files.LocalFile
    public final boolean equals(Object obj) {
        // Two tracks of the same file differ by cue index, so they stay separate entries even
        // though super.equals alone would match them.
        return (obj instanceof FileTrackEntry) && super.equals(obj) && this.source.index == ((FileTrackEntry) obj).source.index;
    }

    @Override // app.files.LocalFile
    public final int hashCode() {
        return this.source.hashCode();
    }

    public FileTrackEntry(File file, CueTrack cueTrack) {
        super(file, (Long) null);
        this.source = cueTrack;
        this.sortOrder = 3;
    }
}
