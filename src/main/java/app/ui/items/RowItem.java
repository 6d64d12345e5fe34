/*
 * Row item of type Row whose enabled state is its checked flag and whose version code comes from
 * its header, so the header must not be null.
 */
package app.ui.items;

import app.item.TypedVersionedItem;
import app.itemtypes.ItemTypes;
import app.rows.RowData;

public final class RowItem implements TypedVersionedItem {
    public final HeaderItem header;
    public final RowData data;
    public final String text;
    public final boolean checked;

    public RowItem(HeaderItem headerItem, RowData data, String text, boolean checked) {
        this.header = headerItem;
        this.data = data;
        // replaceAll takes a regex, so the brackets are escaped. For example "[b]x[/b]" becomes
        // "<b>x</b>", and null text stays null.
        this.text = text != null ? text.replaceAll("\\[", "<").replaceAll("\\]", ">") : text;
        this.checked = checked;
    }

    @Override // app.item.TypedVersionedItem
    public final ItemTypes.Type getType() {
        return ItemTypes.Type.Row;
    }

    @Override // app.item.TypedVersionedItem
    public final boolean isEnabled() {
        return this.checked;
    }

    @Override // app.item.TypedVersionedItem
    public final int getVersionCode() {
        return this.header.versionCode;
    }
}
