package app.library.dao;

import java.util.ArrayList;
import java.util.List;

import data.model.Marker;

public abstract class FenteBexDao {
  public FenteBexDao() {
  }

  public abstract void deleteAll();

  /**
   * The order is random on every call, so repeated calls need not agree.
   */
  public abstract List<Marker> getRandomTracks(final int limit);

  public abstract int count();

  /** Adds the rows of the list. */
  public abstract void insertAll(ArrayList marks);

  /** Removes the rows of the list. */
  public abstract void delete(List<Marker> marks);
}
