package disposables;

import app.rx2.ObjectHashSet;

import io.reactivex.rxjava3.disposables.Disposable;

import java.util.Objects;

/**
 * Holds disposables and disposes them all at once. Once disposed, whatever is added is disposed
 * right away. The set and the flag are open so that a batch can be added under the same lock.
 */
public final class Lock2 implements Disposable {
    public ObjectHashSet resources;
    public volatile boolean disposed;

    /** Keeps d, or disposes it at once (and returns false) when this container is disposed. */
    public boolean add(Disposable d) {
        Objects.requireNonNull(d, "disposable is null");
        if (!disposed) {
            synchronized (this) {
                if (!disposed) {
                    ObjectHashSet set = resources;
                    if (set == null) {
                        set = new ObjectHashSet(16);
                        resources = set;
                    }
                    set.add(d);
                    return true;
                }
            }
        }
        d.dispose();
        return false;
    }

    /** Takes d out of the container without disposing it; false when it was not held. */
    public boolean delete(Disposable d) {
        Objects.requireNonNull(d, "disposable is null");
        if (disposed) {
            return false;
        }
        synchronized (this) {
            ObjectHashSet set = resources;
            if (disposed || set == null) {
                return false;
            }
            Object[] table = (Object[]) set.table;
            for (int i = 0; i < table.length; i++) {
                if (d.equals(table[i])) {
                    set.shiftBack(i, set.mask, table);
                    return true;
                }
            }
            return false;
        }
    }

    /** Disposes everything held, now and whatever is added later. */
    @Override
    public void dispose() {
        if (disposed) {
            return;
        }
        ObjectHashSet set;
        synchronized (this) {
            if (disposed) {
                return;
            }
            disposed = true;
            set = resources;
            resources = null;
        }
        if (set != null && set.table != null) {
            for (Object o : (Object[]) set.table) {
                if (o instanceof Disposable) {
                    ((Disposable) o).dispose();
                }
            }
        }
    }

    /** Disposes everything held so far; the container stays usable for later additions. */
    public void clear() {
        if (disposed) {
            return;
        }
        ObjectHashSet set;
        synchronized (this) {
            if (disposed) {
                return;
            }
            set = resources;
            resources = null;
        }
        if (set != null && set.table != null) {
            for (Object o : (Object[]) set.table) {
                if (o instanceof Disposable) {
                    ((Disposable) o).dispose();
                }
            }
        }
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }
}
