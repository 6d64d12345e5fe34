package app.grid;

/**
 * Listener for the rows of an editable list: a row swiped away (onSpanChanged, its position), a row
 * dragged from one position to another (onMove) and the end of a drag (onLayoutReset).
 */
public interface GridCallback {

    void onSpanChanged(int spanCount);

    void onMove(int from, int to);

    void onLayoutReset();
}
