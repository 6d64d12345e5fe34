package app.library.dao;

import java.util.List;

import app.media.Folder;
import data.model.ComposerEntity;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Single;
import androidx.sqlite.db.SupportSQLiteQuery;

public abstract class PlaylistTrackDao {
  public PlaylistTrackDao() {
  }

  public abstract void deleteAll();

  public abstract void resetTracks();

  public abstract Single observeCount();

  /**
   * observeTracks, getTracks and pagedTracks each take a query built by the caller instead of
   * fixed SQL.
   */
  public abstract Flowable<List<Folder>> observeTracks(final SupportSQLiteQuery q);

  public abstract List<Folder> getTracks(final SupportSQLiteQuery q);

  public abstract ComposerDataSourceFactory pagedTracks(final SupportSQLiteQuery q);

  /** Adds the composer row and returns its id. */
  public abstract long insertAndReturnId(Object composer);

  public abstract void updateAll(List<ComposerEntity> composers);

  public abstract void update(Object[] composers);

  /** The number of composers (the same as observeCount). */
  public final Single count() {
    return observeCount();
  }

  /** The same as observeTracks: the composer rows of the query, again on every change. */
  public final Flowable<List<Folder>> observeComposers(final SupportSQLiteQuery q) {
    return observeTracks(q);
  }

  /** The first composer row of the query, or null. */
  public abstract Object findFirst(SupportSQLiteQuery request);
}
