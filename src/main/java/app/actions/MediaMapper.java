/*
 * Holds two static helpers and a two-mode Function. buildIdMap pairs six media button view ids
 * with definitions drawn from parallel drawable and event lists. isFileSafe checks write access
 * and reports a failure on the EventBus. apply either lists the audio files under a LocalFile or
 * wraps a path String as a one-element FileEntry list.
 */
package app.actions;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.action.MediaAction;
import app.dispatch3.MediaHelpers;
import app.event.FileErrorEvent;
import app.files.FileEntry;
import app.files.LocalFile;
import app.helpers.MediaQueries;
import app.input.EmptyListener;
import app.media.AppUtils;
import app.media.controls.MediaButtonDefinition;
import app.util.StorageUtil;
import app.util3.DebugLog;
import changelog.ChangeLogUtils;
import org.greenrobot.eventbus.EventBus;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import io.reactivex.rxjava3.functions.Function;
import kotlin.Pair;
import prirelor.gmmp.R;

public final class MediaMapper implements Function {
  public static final MediaMapper TRACK_MODE = new MediaMapper(0);
  public static final MediaMapper FILE_MODE = new MediaMapper(1);
  public final int kind;

  public MediaMapper(final int kind) {
    this.kind = kind;
  }

  // Maps each of the six button view ids to its definition, or to an empty one when no value is set for it.
  public static final Map buildIdMap(final ArrayList events, final List drawables) {
    Integer first = R.id.media_button_1;
    Integer second = R.id.media_button_2;
    Integer third = R.id.media_button_3;
    Integer fourth = R.id.media_button_4;
    Integer fifth = R.id.media_button_5;
    Integer sixth = R.id.media_button_6;
    Integer[] viewIds = new Integer[6];
    int index = 0;
    viewIds[0] = first;
    viewIds[1] = second;
    viewIds[2] = third;
    viewIds[3] = fourth;
    viewIds[4] = fifth;
    viewIds[5] = sixth;
    Iterable viewIdList = CollectionsKt.listOf(viewIds);
    ArrayList entries = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(viewIdList, 10));
    Iterator iterator = viewIdList.iterator();
    while (true) {
      // position is the zero-based slot of the current view id, and index runs one ahead of it for
      // the next pass.
      int position = index;
      if (!iterator.hasNext()) {
        return MapsKt.toMap(entries);
      }
      Object next = iterator.next();
      index = position + 1;
      // position turns negative only if index overflowed int, and throwIndexOverflow then reports
      // it.
      if (position < 0) {
        break;
      }
      int viewId = ((Number) next).intValue();
      // getOrNull returns null past the end of drawables. With four drawables, slots 0 to 3 get
      // real definitions and slots 4 and 5 take the empty branch.
      Number value = (Integer) CollectionsKt.getOrNull(drawables, position);
      Pair entry;
      if (value != null) {
        int intValue = value.intValue();
        Integer key = viewId;
        // events is read at the same position, so it needs at least as many entries as drawables;
        // otherwise get throws IndexOutOfBoundsException.
        MediaButtonDefinition definition = new MediaButtonDefinition(position, ChangeLogUtils.getIconResourceId(intValue), MediaHelpers.getCommandName(intValue), (MediaAction) events.get(position), 1, 160);
        entry = new Pair<>(key, definition);
      } else {
        Integer key = viewId;
        MediaButtonDefinition definition = new MediaButtonDefinition(position, 0, "", new EmptyListener(), 1, 32);
        entry = new Pair<>(key, definition);
      }
      entries.add(entry);
    }
    // Index overflow
    CollectionsKt.throwIndexOverflow();
    throw null;
  }

  public static final boolean isFileSafe(final Context context, final File file) {
    try {
      boolean writable = StorageUtil.isWritableFile(context, file);
      // A file that is not writable posts a FileErrorEvent with its path and returns false, so
      // callers skip their work.
      if (!writable) {
        EventBus.getDefault().post(new FileErrorEvent(file.getPath()));
        return false;
      }
    } catch (Throwable e) {
      DebugLog.logErrorWithCause("safeRun", e.getMessage(), e);
      return false;
    }

    return true;
  }

  @Override
  public final Object apply(final Object input) {
    // Any non-zero kind takes the path branch, so FILE_MODE wraps one path and TRACK_MODE queries
    // a LocalFile.
    if (this.kind != 0) {
      String path = (String) input;
      return AppUtils.wrapInList(new FileEntry(new File(path), null));
    }

    return MediaQueries.listAudioFiles((LocalFile) input);
  }
}
