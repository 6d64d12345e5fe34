// Stand-in for simple-stack (com.zhuinden:simple-stack, not served): an unmodifiable list of keys
// whose last element is the top.
package com.zhuinden.simplestack;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class History<T> extends AbstractList<T> {
    private final List<T> keys;

    private History(List<T> keys) {
        this.keys = Collections.unmodifiableList(new ArrayList<>(keys));
    }

    @SafeVarargs
    public static <T> History<T> of(T... keys) {
        return new History<>(Arrays.asList(keys));
    }

    @SuppressWarnings("unchecked")
    public static <T> History<T> from(List<? extends T> keys) {
        if (keys instanceof History) {
            return (History<T>) keys;
        }
        return new History<>(new ArrayList<T>(keys));
    }

    /** A builder holding a copy of the keys, to change and build into a new history. */
    public static Builder builderFrom(List<?> keys) {
        return new Builder(keys);
    }

    public static final class Builder {
        public final ArrayList<Object> items;

        Builder(List<?> keys) {
            this.items = new ArrayList<Object>(keys);
        }

        public History<Object> build() {
            return new History<Object>(items);
        }
    }

    /** The last key; throws when the history is empty. */
    public <K extends T> K top() {
        if (keys.isEmpty()) {
            throw new IllegalStateException("Cannot obtain elements from an empty history");
        }
        @SuppressWarnings("unchecked") K top = (K) keys.get(keys.size() - 1);
        return top;
    }

    /** The key at the given distance from the top (0 is the top). */
    public <K extends T> K fromTop(int offset) {
        @SuppressWarnings("unchecked") K key = (K) keys.get(keys.size() - 1 - offset);
        return key;
    }

    @Override
    public T get(int index) {
        return keys.get(index);
    }

    @Override
    public int size() {
        return keys.size();
    }
}
