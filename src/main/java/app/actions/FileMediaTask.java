/*
 * Runnable whose kind picks the job and fixes what first and second hold. Kind 0 gathers files
 * from a list of Flowables and enqueues deletion work, and kind 1 calls observeQueue on a
 * BaseQueuePresenter. Other kinds pass each String from the WorkDatabase query, together with
 * second, to Ba.j_2.d. run casts the fields without checks, so a mismatch throws
 * ClassCastException.
 */
package app.actions;

import android.content.Context;

import androidx.work.impl.WorkDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.files.FileEntry;
import app.files.LocalFile;
import app.ui.queue.BaseQueuePresenter;
import kotlin.collections.CollectionsKt;
import io.reactivex.rxjava3.core.Flowable;

public final class FileMediaTask implements Runnable {
  public final int kind;
  public final Object first;
  public final Object second;

  public FileMediaTask(final int kind, final Object first, final Object second) {
    this.kind = kind;
    this.first = first;
    this.second = second;
  }

  @Override
  public final void run() {
    Object second = this.second;
    Object first = this.first;
    int mode = this.kind;
    String workId;
    if (mode != 0) {
      if (mode != 1) {
        Iterator workIterator = ((WorkDatabase)first).D().c().iterator();

        while(workIterator.hasNext()) {
          workId = (String)workIterator.next();
          Ba.j_2.d((app.util5.G_2)second, workId);
        }
      } else {
        ((BaseQueuePresenter)first).observeQueue();
      }
    } else {
      ArrayList sources = (ArrayList)first;
      ArrayList wrapped = new ArrayList(CollectionsKt.collectionSizeOrDefault(sources, 10));
      Iterator sourceIterator = sources.iterator();

      while(sourceIterator.hasNext()) {
        Flowable source = (Flowable)sourceIterator.next();
        // take(1) keeps only the first emission of each source, so the merge finishes once every
        // source has emitted once or completed.
        wrapped.add(source.take(1));
      }

      // blockingGet holds the running thread until every merged source completes. ListMerger
      // appends each emitted list, so sources emitting [a] and [b, c] yield one list of three
      // files in arrival order.
      List files = (List)Flowable.merge(wrapped).collectInto(new ArrayList(), ListMerger.INSTANCE).blockingGet();
      LocalFile firstFile = (FileEntry)CollectionsKt.firstOrNull(files);
      if (firstFile != null) {
        String path = firstFile.getPath();
        File file = new File(path);
        // Only the first collected file's path is tested. If it is not writable, nothing is
        // enqueued, and an empty collection skips all work.
        if (MediaMapper.isFileSafe((Context)second, file)) {
          List playlistWork = FileDeleteActions.buildPlaylistDeleteWork((Context) second, files);
          List trackWork = FileDeleteActions.buildTrackDeleteWork((Context) second, files);
          FileDeleteActions.enqueueWorkChain(CollectionsKt.flatten((Iterable) CollectionsKt.listOf(new List[]{playlistWork, trackWork})));
        }
      }
    }
  }
}
