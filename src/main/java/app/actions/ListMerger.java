/*
 * BiConsumer that flattens list emissions into one accumulator with addAll; FileMediaTask passes
 * INSTANCE to collectInto.
 */
package app.actions;

import java.util.List;
import io.reactivex.rxjava3.functions.BiConsumer;

public final class ListMerger<T1, T2> implements BiConsumer {
  public static final ListMerger INSTANCE = new ListMerger<>();

  public ListMerger() {
  }

  @Override
  public final void accept(final Object target, final Object items) {
    ((List)target).addAll((List)items);
  }
}
