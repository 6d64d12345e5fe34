/*
 * Function whose kind picks the conversion. Kind 0 wraps a path String in a one-element FileEntry
 * list, and kind 1 lists the tracks under a LocalFile through MediaQueries.listTracks. Any other
 * kind turns a Track2 list into a Pair of file entries and ids.
 */
package app.actions;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.files.FileEntry;
import app.files.LocalFile;
import app.helpers.MediaQueries;
import app.media.AppUtils;
import app.media.Track2;
import kotlin.collections.CollectionsKt;
import io.reactivex.rxjava3.functions.Function;
import kotlin.Pair;

public final class FileTrackMapper implements Function {
  public static final FileTrackMapper TRACK_MODE = new FileTrackMapper(0);
  public static final FileTrackMapper FILE_MODE = new FileTrackMapper(1);
  public static final FileTrackMapper PATH_MODE = new FileTrackMapper(2);
  public final int kind;

  public FileTrackMapper(final int kind) {
    this.kind = kind;
  }

  @Override
  public final Object apply(final Object input) {
    int mode = this.kind;
    if (mode != 0) {
      if (mode != 1) {
        // Pairs the tracks' file entries with their ids.
        Iterable tracks = (List) input;
        ArrayList files = new ArrayList(CollectionsKt.collectionSizeOrDefault(tracks, 10));
        for (Iterator iterator = tracks.iterator(); iterator.hasNext(); ) {
          files.add(new FileEntry(new File(((Track2) iterator.next()).filePath), null));
        }
        // Both lists follow the same iteration order, so files.get(i) and ids.get(i) describe the
        // same track; tracks [t1, t2] give ([file1, file2], [id1, id2]).
        ArrayList ids = new ArrayList(CollectionsKt.collectionSizeOrDefault(tracks, 10));
        for (Iterator iterator = tracks.iterator(); iterator.hasNext(); ) {
          ids.add(Long.valueOf(((Track2) iterator.next()).id));
        }
        return new Pair<>(files, ids);
      }
      return MediaQueries.listTracks((LocalFile) input);
    }
    String path = (String) input;
    return AppUtils.wrapInList(new FileEntry(new File(path), null));
  }
}
