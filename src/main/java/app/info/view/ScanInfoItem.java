/*
 * Exposes a LibraryView's name as the file name; source is assigned after construction and must be
 * non-null before getFileName runs.
 */
package app.info.view;

import app.norrolix.LibraryView;

public final class ScanInfoItem extends ListCollector {

    public LibraryView source;

    public ScanInfoItem() {
    }

    @Override
    public String getFileName() {
        return source.getName();
    }
}
