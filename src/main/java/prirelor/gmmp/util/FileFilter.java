package prirelor.gmmp.util;

import java.io.File;
import java.util.Set;

/**
 * SupportedFileFilter (music, playlists, folders, cue sheets) that also leaves out a set of
 * files, such as the files cue sheets already stand for.
 */
public class FileFilter extends SupportedFileFilter {
    private Set excludedFiles;

    public FileFilter() {
        super();
    }

    public FileFilter(boolean includeMusic, boolean includePlaylists) {
        super(includeMusic, includePlaylists);
    }

    public FileFilter(boolean includeMusic, boolean includePlaylists, boolean includeFolders) {
        super(includeMusic, includePlaylists, includeFolders);
    }

    public FileFilter(boolean includeMusic, boolean includePlaylists, boolean includeFolders, boolean includeCues) {
        super(includeMusic, includePlaylists, includeFolders, includeCues);
    }

    public void setExcludedFiles(Set excludedFiles) {
        this.excludedFiles = excludedFiles;
    }

    @Override
    public boolean accept(File pathname) {
        if (excludedFiles != null && excludedFiles.contains(pathname)) {
            return false;
        }
        return super.accept(pathname);
    }
}
