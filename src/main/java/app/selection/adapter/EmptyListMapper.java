package app.selection.adapter;

import app.collections.EmptyItems;
import app.functions.Mapper;
import app.util6.Pair2;

public final class EmptyListMapper<T, R> implements Mapper {


    public static final EmptyListMapper INSTANCE = new EmptyListMapper<>();

    /**
     * Ignores the incoming pair and always returns the shared EmptyItems instance.
     */
    @Override
    public final Object apply(Object o) {
        Pair2 pair = (Pair2) o;
        return EmptyItems.INSTANCE;
    }
}
