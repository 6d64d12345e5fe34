/*
 * List header item carrying a title, subtitle and version code, reported as type Header. Its
 * children list starts empty and can be changed, and each RowItem takes its version code from its
 * header.
 */
package app.ui.items;

import app.item.VersionedItem;
import app.itemtypes.ItemTypes;

import java.util.ArrayList;

public final class HeaderItem implements VersionedItem {

    public final String title;
    public final int versionCode;
    public final String subtitle;
    public final ArrayList<Object> children = new ArrayList<>();

    public HeaderItem(String title, int versionCode, String subtitle) {
        this.title = title;
        this.versionCode = versionCode;
        this.subtitle = subtitle;
    }

    @Override // app.item.VersionedItem
    public final ItemTypes.Type getType() {
        return ItemTypes.Type.Header;
    }

    @Override // app.item.VersionedItem
    public final int getVersionCode() {
        return this.versionCode;
    }
}
