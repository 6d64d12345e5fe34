/*
 * Maps a list of Track2 rows to a list of FileEntry objects, one per row and in the same order.
 * Each entry wraps a File for the row's filePath, with null as the second argument. TRACK_MODE and
 * ALBUM_MODE differ only in kind, which picks a branch in apply.
 */
package app.actions;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.files.FileEntry;
import app.media.Track2;
import kotlin.collections.CollectionsKt;
import io.reactivex.rxjava3.functions.Function;

public final class FileListMapper implements Function {
  public static final FileListMapper TRACK_MODE = new FileListMapper(0);
  public static final FileListMapper ALBUM_MODE = new FileListMapper(1);
  public final int kind;

  public FileListMapper(final int kind) {
    this.kind = kind;
  }

  @Override
  public final Object apply(final Object input) {
    List inputList = (List)input;
    int mode = this.kind;
    Iterable tracks = inputList;
    ArrayList result;
    Iterator iterator;
    Object row;
    // Both modes build the same list of file entries.
    if (mode != 0) {
      // collectionSizeOrDefault returns the list's size for any Collection and 10 otherwise, so
      // the result is allocated once at the right size.
      ArrayList files = new ArrayList(CollectionsKt.collectionSizeOrDefault(tracks, 10));
      iterator = tracks.iterator();

      while(iterator.hasNext()) {
        row = iterator.next();
        files.add(new FileEntry(new File(((Track2)row).filePath), null));
      }

      result = files;
    } else {
      ArrayList files = new ArrayList(CollectionsKt.collectionSizeOrDefault(tracks, 10));
      iterator = tracks.iterator();

      while(iterator.hasNext()) {
        row = iterator.next();
        File file = new File(((Track2)row).filePath);
        files.add(new FileEntry(file, null));
      }

      result = files;
    }

    return result;
  }
}
