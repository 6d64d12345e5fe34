package prirelor.gmmp.adapters.options;

/**
 * How a queue list shows its rows: compact (one line, with a drag handle) or full.
 */
public interface QueueDisplayOptions {
    void toggleCompactMode();

    boolean isCompactMode();
}
