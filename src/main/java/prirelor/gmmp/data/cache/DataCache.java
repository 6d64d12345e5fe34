package prirelor.gmmp.data.cache;

/**
 * A store a screen keeps open while it works and closes when it is done.
 */
public interface DataCache {
    void close();
}
