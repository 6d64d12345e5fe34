package app.actions;

import java.util.List;

public final class ListMerger<T1, T2> implements O9.b_2 {
  public static final ListMerger INSTANCE = new ListMerger<>();

  public ListMerger() {
  }

  /**
   * Changes target in place and appends items in their order.
   */
  @Override
  public final void accept(final Object target, final Object items) {
    ((List)target).addAll((List)items);
  }
}
