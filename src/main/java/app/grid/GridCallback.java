package app.grid;

/**
 * Listener for grid span count, span range and layout reset changes.
 */
public interface GridCallback {

    void onSpanChanged(int spanCount);

    void onSpanRangeChanged(int from, int to);

    void onLayoutReset();
}
