/*
 * Keeps the cursor and the count for a subclass that supplies elementAt and removeAt, so any
 * indexed store can be walked and pruned in place.
 */
package app.collection;

import java.util.Iterator;
import java.util.NoSuchElementException;

/** Walks a collection by index: elementAt gives each element, removeAt drops the last one given. */
public abstract class IndexIterator<T> implements Iterator<T> {
    private int size;
    private int index;
    private boolean canRemove;

    protected IndexIterator(int startingSize) {
        this.size = startingSize;
    }

    protected abstract T elementAt(int index);

    protected abstract void removeAt(int index);

    @Override
    public boolean hasNext() {
        return index < size;
    }

    @Override
    public T next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        T element = elementAt(index);
        index++;
        canRemove = true;
        return element;
    }

    @Override
    public void remove() {
        if (!canRemove) {
            throw new IllegalStateException("Call next() before removing an element.");
        }
        // Stepping back before removing keeps later elements reachable. With [a,b,c], after next()
        // gave b, index 2 becomes 1, removeAt(1) shifts c into slot 1, and next() returns c.
        index--;
        size--;
        canRemove = false;
        removeAt(index);
    }
}
