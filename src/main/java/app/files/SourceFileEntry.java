/*
 * A file entry that also holds an AudioTag; TrackViewHolder turns that tag into TagFields for
 * display.
 */
package app.files;

import app.tags.AudioTag;

import java.io.File;

public class SourceFileEntry extends FileEntry {
    public final AudioTag source;

    public SourceFileEntry(File file, AudioTag audioTag, Long l) {
        super(file, l);
        this.source = audioTag;
    }
}
