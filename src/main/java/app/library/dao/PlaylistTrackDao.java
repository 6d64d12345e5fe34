package app.library.dao;

import java.util.List;

import app.media.Folder;

public abstract class PlaylistTrackDao extends N0.e_2 {
  public PlaylistTrackDao() {
    super(0);
  }

  public abstract void deleteAll();

  public abstract void resetTracks();

  public abstract W9.a_2 observeCount();

  /**
   * observeTracks, getTracks and pagedTracks each take a query built by the caller instead of
   * fixed SQL.
   */
  public abstract L9.f_2<List<Folder>> observeTracks(final Z0.a_2 q);

  public abstract List<Folder> getTracks(final Z0.a_2 q);

  public abstract ComposerDataSourceFactory pagedTracks(final Z0.a_2 q);
}
