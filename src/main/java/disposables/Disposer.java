package disposables;

/** Something that holds resources until disposed of (as when an error ends its work). */
public interface Disposer {
    void dispose();
}
