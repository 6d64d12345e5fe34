package app.actions;

import io.reactivex.rxjava3.functions.BiConsumer;

import java.util.Collection;
import java.util.List;

/** Collects the lists a stream emits into one list (for collectInto): the items of each, in order. */
public final class ListCollectorAlt implements BiConsumer<Object, Object> {
    public static final ListCollectorAlt INSTANCE = new ListCollectorAlt();

    @Override
    @SuppressWarnings("unchecked")
    public void accept(Object list, Object item) {
        ((List<Object>) list).addAll((Collection<Object>) item);
    }
}
