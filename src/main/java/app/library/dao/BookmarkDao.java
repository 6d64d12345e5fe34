package app.library.dao;

import java.util.List;

import app.media.FullTrack;
import data.model.Checkpoint;

public abstract class BookmarkDao extends N0.e_2 {
  public BookmarkDao() {
    super(0);
  }

  public abstract void deleteBySongId(final long id);

  public abstract Checkpoint getBookmark(final long songId);

  public abstract W9.a_2 observeCount();

  /**
   * The three track methods take a query built by the caller. The paging source skips any column
   * whose index is -1.
   */
  public abstract L9.f_2<List<FullTrack>> observeTracksWithBookmarks(final Z0.a_2 q);

  public abstract List<FullTrack> getTracksWithBookmarks(final Z0.a_2 q);

  public abstract BookmarkTrackPagingSourceFactory pagedTracksWithBookmarks(final Z0.a_2 q);
}
