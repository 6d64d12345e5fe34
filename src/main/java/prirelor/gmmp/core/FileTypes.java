package prirelor.gmmp.core;

/**
 * File types the scanner looks for besides the audio files.
 */
public final class FileTypes {
    /** Cue sheets. */
    public static final String[] CUE_EXTENSIONS = {"cue"};

    private FileTypes() {
    }
}
