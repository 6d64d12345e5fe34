package prirelor.gmmp.util;

import prirelor.gmmp.core.GlobalConstants;
import prirelor.gmmp.core.MusicService;
import prirelor.gmmp.data.cue.CUEFile;

import java.io.File;

/**
 * What the library scanner lists in a folder: audio files, album art images, sub-folders and cue
 * sheets, each by its own flag. The default takes audio files and folders.
 */
public class ScanFileFilter implements java.io.FileFilter {
    private final boolean audio;
    private final boolean images;
    private final boolean folders;
    private final boolean cues;

    public ScanFileFilter() {
        this(true, false, true, false);
    }

    public ScanFileFilter(boolean audio, boolean images) {
        this(audio, images, false, false);
    }

    public ScanFileFilter(boolean audio, boolean images, boolean folders) {
        this(audio, images, folders, false);
    }

    public ScanFileFilter(boolean audio, boolean images, boolean folders, boolean cues) {
        this.audio = audio;
        this.images = images;
        this.folders = folders;
        this.cues = cues;
    }

    @Override
    public boolean accept(File file) {
        if (file.isDirectory()) {
            return folders;
        }
        String name = file.getName();
        return (audio && StringUtil.hasExtension(name, MusicService.audioExtensions))
                || (images && StringUtil.hasExtension(name, GlobalConstants.SUPPORTED_IMAGE_FILE_TYPES))
                || (cues && StringUtil.hasExtension(name, CUEFile.SUPPORTED_FILETYPES));
    }
}
