package app.files;

import app.media.MediaFiles;

import java.io.File;

/**
 * A browsed file that is not audio (a playlist or a cue sheet), with its kind as MediaFiles
 * numbers it.
 */
public class TypedFileEntry extends FileEntry {
    public final int type;

    public TypedFileEntry(File file, Long l) {
        super(file, l);
        this.type = MediaFiles.getFileType(file);
    }
}
