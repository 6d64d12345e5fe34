/*
 * Serves as both halves of an RxJava collect step over track lists. apply turns a list of Track2
 * rows into FileEntry objects, one per row's filePath and in input order, and accept appends one
 * such list onto an accumulating list. INSTANCE and INSTANCE_ALT are separate objects that behave
 * the same.
 */
package app.actions;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.files.FileEntry;
import app.media.Track2;
import kotlin.collections.CollectionsKt;
import io.reactivex.rxjava3.functions.BiConsumer;
import io.reactivex.rxjava3.functions.Function;

public final class AlbumFileCollector implements BiConsumer, Function {
  public static final AlbumFileCollector INSTANCE = new AlbumFileCollector();
  public static final AlbumFileCollector INSTANCE_ALT = new AlbumFileCollector();

  public AlbumFileCollector() {
  }

  @Override
  public void accept(Object target, Object items) {
    ((List) target).addAll((List) items);
  }

  @Override
  public Object apply(Object input) {
    Iterable tracks = (List) input;
    // collectionSizeOrDefault gives the size of any Collection and 10 otherwise, so three tracks
    // give a capacity of three.
    ArrayList files = new ArrayList(CollectionsKt.collectionSizeOrDefault(tracks, 10));
    for (Iterator iterator = tracks.iterator(); iterator.hasNext(); ) {
      Object row = iterator.next();
      String path = ((Track2) row).filePath;
      files.add(new FileEntry(new File(path), null));
    }
    return files;
  }
}
