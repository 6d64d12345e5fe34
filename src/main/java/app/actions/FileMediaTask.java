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

/**
 * Kind 0 gathers files and queues deletion, kind 1 calls observeQueue, and any other kind passes
 * each string from the work database to Ba.j_2.d.
 */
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
      ArrayList wrapped = new ArrayList(ra.l_2.B(sources));
      Iterator sourceIterator = sources.iterator();

      while(sourceIterator.hasNext()) {
        L9.f_2 source = (L9.f_2)sourceIterator.next();
        wrapped.add(new T9.v_2(source));
      }

      // ListMerger appends each source's list, in source order, into the new ArrayList.
      List files = (List)L9.f_2.g(wrapped).f(new ArrayList(), ListMerger.INSTANCE).b();
      LocalFile firstFile = (FileEntry)ra.q_2.Q(files);
      // Only the first file is checked for writability. When there is none, nothing is queued.
      if (firstFile != null) {
        String path = firstFile.getPath();
        File file = new File(path);
        // When this returns false, isFileSafe has already reported the problem, so nothing more is
        // sent here.
        if (MediaMapper.isFileSafe((Context)second, file)) {
          List playlistWork = FileDeleteActions.buildPlaylistDeleteWork((Context) second, files);
          List trackWork = FileDeleteActions.buildTrackDeleteWork((Context) second, files);
          // Playlist work is placed ahead of track work in the chain.
          FileDeleteActions.enqueueWorkChain(ra.l_2.C(ra.k_2.x(new List[]{playlistWork, trackWork})));
        }
      }
    }
  }
}
