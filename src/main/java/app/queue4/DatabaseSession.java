/*
 * Lifecycle-bound holder for a queue manager, a media library, the pending tracks list and a saved
 * next index. The three DAO fields stay null until onCreate fetches them from the GMDatabase
 * instance, so they must not be read before that call.
 */
package app.queue4;


import android.content.Context;

import app.library.dao.AlbumDao;
import app.library.dao.QueueDao;
import app.library.dao.TrackRepository;

import app.library4.MediaLibrary;

import app.playback.LifecycleHost;

import prirelor.gmmp.data.database.GMDatabase;

import java.util.ArrayList;

public final class DatabaseSession extends LifecycleHost {
  public final QueueManager queue;
  public final MediaLibrary libraryController;
  public TrackRepository trackDao;
  public AlbumDao albumDao;
  public QueueDao queueDao;
  public final ArrayList pendingTracks;
  /**
   * -1 marks that there is no saved position. CloseSessionAction applies only values above zero.
   */
  public int nextIndex;

  public DatabaseSession(QueueManager queueManager, MediaLibrary mediaLibrary) {
    this.queue = queueManager;
    this.libraryController = mediaLibrary;
    this.pendingTracks = new ArrayList();
    this.nextIndex = -1;
  }

  @Override // app.playback.LifecycleHost
  public final void onCreate(Context context) {
    GMDatabase database = GMDatabase.getInstance(context);
    this.trackDao = database.getLyricsDao();
    this.albumDao = database.getCacheDao();
    this.queueDao = database.getBookmarkDao();
  }
}
