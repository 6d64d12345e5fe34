/*
 * List item of type More that keeps the given list as passed, without copying it.
 */
package app.ui.items;

import app.item.TypeProvider;
import app.itemtypes.ItemTypes;

import java.util.ArrayList;

public final class MoreItems implements TypeProvider {
    public final ArrayList<Object> items;

    public MoreItems(ArrayList<Object> arrayList) {
        this.items = arrayList;
    }

    @Override // app.item.TypeProvider
    public final ItemTypes.Type getType() {
        return ItemTypes.Type.More;
    }
}
