package app.files;

import app.storage.FolderRoots;

/**
 * The folder browser's virtual root in the path strip: it leads back to the list of scan folders.
 */
public final class RootEntry extends FileEntry {
    public RootEntry() {
        super(FolderRoots.ROOT, null);
    }
}
