/*
 * Turns a single path String into a one-element list holding a FileEntry for that path. As a
 * BiConsumer, it appends such lists onto an accumulating list, so one object can act as both the
 * map and the collect step.
 */
package app.actions;

import java.io.File;
import java.util.List;

import app.files.FileEntry;
import app.media.AppUtils;
import io.reactivex.rxjava3.functions.BiConsumer;
import io.reactivex.rxjava3.functions.Function;

public final class PathStringMapper implements Function, BiConsumer {
  public static final PathStringMapper INSTANCE = new PathStringMapper();
  public static final PathStringMapper INSTANCE_ALT = new PathStringMapper();

  public PathStringMapper() {
  }

  @Override
  public void accept(final Object target, final Object items) {
    ((List)target).addAll((List)items);
  }

  @Override
  public Object apply(final Object input) {
    return AppUtils.wrapInList(new FileEntry(new File((String)input), null));
  }
}
