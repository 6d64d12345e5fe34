/*
 * A list item view that exposes its ImageButton and also acts as a ContextMenuObservableItem.
 */
package app.views;

import android.widget.ImageButton;

import prirelor.gmmp.ui.shared.observable.ContextMenuObservableItem;

public interface ButtonHolder extends ListItemView, ContextMenuObservableItem {
    ImageButton getButton();
}
