/*
 * Declares the bookmark operations that BookmarkDaoImpl carries out: insert, read and delete of
 * single rows by song id, a one-shot count, and live, plain or paged lists of FullTrack rows from
 * a raw query the caller supplies.
 */
package app.library.dao;

import java.util.List;

import app.media.FullTrack;
import data.model.Checkpoint;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import androidx.sqlite.db.SupportSQLiteQuery;

public abstract class BookmarkDao {
  public BookmarkDao() {
  }

  public abstract void deleteBySongId(final long id);

  public abstract Checkpoint getBookmark(final long songId);

  /** Adds or replaces the bookmark row and returns its id. */
  public abstract long insertBookmark(final Checkpoint bookmark);

  /**
   * Being a Single, it emits the count at most once per subscription, unlike observeAll, which
   * emits again on each change.
   */
  public abstract Single observeCount();

  /** Every bookmark, emitted again whenever the bookmarks table changes. */
  public abstract Observable<List<Checkpoint>> observeAll();

  public abstract Flowable<List<FullTrack>> observeTracksWithBookmarks(final SupportSQLiteQuery q);

  public abstract List<FullTrack> getTracksWithBookmarks(final SupportSQLiteQuery q);

  public abstract BookmarkTrackPagingSourceFactory pagedTracksWithBookmarks(final SupportSQLiteQuery q);
}
