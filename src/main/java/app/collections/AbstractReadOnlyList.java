package app.collections;

import java.util.AbstractList;

/**
 * Base of the project's read-only lists: a subclass gives get(int) and getSize(); size() reads
 * getSize(), and every mutating method throws UnsupportedOperationException (AbstractList's
 * defaults).
 */
public abstract class AbstractReadOnlyList<E> extends AbstractList<E> {

    protected AbstractReadOnlyList() {
    }

    public abstract int getSize();

    @Override
    public final int size() {
        return getSize();
    }
}
