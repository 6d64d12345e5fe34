/*
 * BiConsumer for RxJava collect steps that appends every element of the incoming list to the
 * target list. kind only selects a switch branch, and both branches call addAll, so TRACK_MODE and
 * FILE_MODE act the same.
 */
package app.actions;

import java.util.List;
import io.reactivex.rxjava3.functions.BiConsumer;

public final class ListAppender implements BiConsumer {
  public static final ListAppender TRACK_MODE = new ListAppender(0);
  public static final ListAppender FILE_MODE = new ListAppender(1);
  public final int kind;

  public ListAppender(final int kind) {
    this.kind = kind;
  }

  @Override
  public final void accept(final Object target, final Object items) {
    List targetList = (List)target;
    List itemList = (List)items;
    switch(this.kind) {
      case 0:
        targetList.addAll(itemList);
        break;
      default:
        targetList.addAll(itemList);
    }

  }
}
