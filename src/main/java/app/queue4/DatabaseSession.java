package app.queue4;


import android.content.Context;

import app.database.schema.Migrations;

import app.library.dao.AlbumDao;
import app.library.dao.QueueDao;
import app.library.dao.TrackRepository;

import app.library4.MediaLibrary;

import app.playback.LifecycleHost;

import prirelor.gmmp.data.database.GMDatabase;

import java.util.ArrayList;
import androidx.room.Room;
import androidx.room.RoomDatabase;

public final class DatabaseSession extends LifecycleHost {
  public final QueueManager queue;
  public final MediaLibrary libraryController;
  public TrackRepository trackDao;
  public AlbumDao albumDao;
  public QueueDao queueDao;
  public final ArrayList pendingTracks;
  public int nextIndex;

  public DatabaseSession(QueueManager queueManager, MediaLibrary mediaLibrary) {
    this.queue = queueManager;
    this.libraryController = mediaLibrary;
    this.pendingTracks = new ArrayList();
    // -1 means no position to restore. CloseSessionAction applies only values above 0.
    this.nextIndex = -1;
  }

  @Override // app.playback.LifecycleHost
  public final void onCreate(Context context) {
    // The database is built on first use and cached in GMDatabase.instance. Later calls reuse that
    // instance.
    GMDatabase database = GMDatabase.instance;
    if (database == null) {
      RoomDatabase.Builder databaseBuilderConfig =
              Room.databaseBuilder(context, GMDatabase.class, "gmml.db");
      // Migrations are registered in order, 0 to 9 and then 9 to 22.
      databaseBuilderConfig.addMigrations(Migrations.MIGRATION_0_9);
      databaseBuilderConfig.addMigrations(Migrations.MIGRATION_9_22);
      database = (GMDatabase) databaseBuilderConfig.build();
      GMDatabase.instance = database;
    }
    // These DAO fields stay null until onCreate has run.
    this.trackDao = database.getLyricsDao();
    this.albumDao = database.getCacheDao();
    this.queueDao = database.getBookmarkDao();
  }
}
