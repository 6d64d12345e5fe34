package app.collection;

import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Iterator;

/** A small set kept in insertion order in an array, walked by index. */
public class IndexedSet<E> extends AbstractSet<E> {
    private final ArrayList<E> elements = new ArrayList<>();

    @Override
    public boolean add(E element) {
        if (elements.contains(element)) {
            return false;
        }
        return elements.add(element);
    }

    @Override
    public boolean remove(Object element) {
        return elements.remove(element);
    }

    @Override
    public int size() {
        return elements.size();
    }

    @Override
    public Iterator<E> iterator() {
        return new SetIterator();
    }

    /** Iterates the set's elements; remove() takes the last one returned out of the set. */
    public final class SetIterator extends IndexIterator<E> {
        public SetIterator() {
            super(elements.size());
        }

        @Override
        protected E elementAt(int index) {
            return elements.get(index);
        }

        @Override
        protected void removeAt(int index) {
            elements.remove(index);
        }
    }
}
