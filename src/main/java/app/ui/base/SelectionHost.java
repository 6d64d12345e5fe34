/*
 * A ScreenHost that also manages row selection, with helper defaults that forward toggle and clear
 * requests to its selection listener.
 */
package app.ui.base;

import app.player3.PlaybackListener;

public interface SelectionHost extends ScreenHost {
    void toggleSelection(int i);

    PlaybackListener getSelectionListener();

    void clearSelection();

    /**
     * Default bodies: toggling calls the listener's onProgress with the position, and clearing
     * calls onStop. When getSelectionListener returns null, neither does anything.
     */
    public static final class SelectionHelper {
        public static void clearSelection(SelectionHost selectionHost) {
            PlaybackListener selectionListener = selectionHost.getSelectionListener();
            if (selectionListener != null) {
                selectionListener.onStop();
            }
        }

        public static void toggleSelection(SelectionHost selectionHost, int i) {
            PlaybackListener selectionListener = selectionHost.getSelectionListener();
            if (selectionListener != null) {
                selectionListener.onProgress(i);
            }
        }
    }
}
