/*
 * Adapter contract for a single selected position, with helpers that move the selection and ask
 * the RecyclerView to redraw the affected rows. Redraws happen only when the implementation is
 * itself a RecyclerView.Adapter; otherwise only the stored position changes.
 */
package app.selection;

import androidx.recyclerview.widget.RecyclerView;

import app.util3.DebugLog;

import app.player3.ColumnProvider;
import app.player3.PlaylistController;

/**
 * An adapter that tracks a selected position.
 */
public interface SelectableAdapter extends PlaylistController, ColumnProvider {

    // Static helpers for the interface's shared behaviour
    final class SelectionHelper {
        public static void moveSelection(SelectableAdapter instance, int newSelection) {
            if (newSelection != instance.getSelectedPosition()) {
                // The old position is captured before the setter runs, so both the previous row
                // and the new row can be redrawn.
                final int oldSelection = instance.getSelectedPosition();
                instance.setSelectedPosition(newSelection);
                final var adapter = instance instanceof RecyclerView.Adapter ?
                                    (RecyclerView.Adapter) instance : null;
                if (adapter != null) {
                    try {
                        final int itemCount = adapter.getItemCount();
                        final int selected = instance.getSelectedPosition();

                        // Each position is notified only if it lies within the item count; for
                        // example, moving from 2 to 5 with 4 items redraws only row 2. The row
                        // passed is the one getColumnCount maps the position to.
                        if (selected >= 0 && selected < itemCount) {
                            adapter.notifyItemChanged(instance.getColumnCount(instance.getSelectedPosition()));
                        }
                        if (oldSelection >= 0 && oldSelection < itemCount) {
                            adapter.notifyItemChanged(instance.getColumnCount(oldSelection));
                        }
                    } catch (Throwable e) {
                        // Failures while notifying are logged and swallowed, so the new selection
                        // stays stored.
                        DebugLog.error("safeRun", e.getMessage(), e);
                    }
                }
            }
        }

        public static void refreshCurrent(SelectableAdapter instance) {
            final var adapter = instance instanceof RecyclerView.Adapter ?
                                (RecyclerView.Adapter) instance : null;
            if (adapter != null) {
                adapter.notifyItemChanged(instance.getColumnCount(instance.getSelectedPosition()));
            }
        }
    }

    // Non-default methods
    int getSelectedPosition();

    void setSelectedPosition(int position);

    void select(int position);

    void clearSelection();
}
