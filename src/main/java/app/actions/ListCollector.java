/*
 * Appends each item a stream emits, unchanged, to the container that collectInto supplies, so the
 * stream's items end up in one list.
 */
package app.actions;

import io.reactivex.rxjava3.functions.BiConsumer;

import java.util.List;

/** Collects stream items into a list (for collectInto). */
public final class ListCollector implements BiConsumer<Object, Object> {
    /**
     * Holds no state, so this one instance can be shared by every collectInto call.
     */
    public static final ListCollector INSTANCE = new ListCollector();

    /**
     * The container must be a List, or the cast throws ClassCastException; because the cast is
     * unchecked, items of any type are added.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void accept(Object list, Object item) {
        ((List<Object>) list).add(item);
    }
}
