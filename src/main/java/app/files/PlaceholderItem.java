/*
 * Builds an entry on StoragePaths.DEFAULT_FILE with a null Long and shows the unknown_file string
 * resource as its file name.
 */
package app.files;

import app.actions.ResourceUtils;
import app.storage.StoragePaths;
import prirelor.gmmp.R;

public final class PlaceholderItem extends LocalFile {
    public PlaceholderItem() {
        super(StoragePaths.DEFAULT_FILE, null);
    }

    @Override // app.files.LocalFile
    public final String getFileName() {
        return ResourceUtils.getString(R.string.unknown_file);
    }
}
