package prirelor.gmmp.data.entry;

import android.content.Context;

import prirelor.gmmp.audioengine.Tag;
import prirelor.gmmp.data.cue.CUEFile;
import prirelor.gmmp.data.cue.EmbeddedCUEFile;

import java.io.File;

/**
 * The cue sheet entry of a cue file, or of an audio file whose tags hold a cue sheet.
 */
public class CueEntry extends FileEntry {
    public CueEntry(Context context, File cueFile) {
        super(cueFile, read(context, cueFile));
    }

    public CueEntry(Context context, File audioFile, Tag tag) {
        super(audioFile, new EmbeddedCUEFile(context, audioFile, tag));
    }

    private static CUEFile read(Context context, File cueFile) {
        try {
            return new CUEFile(context, cueFile);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
