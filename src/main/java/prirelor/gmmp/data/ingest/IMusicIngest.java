/*
 * Declares the write side of a music library store: transaction control, table cleanup, per-id
 * updates and merges of artists, genres, albums and tracks, playlist file import and removal, play
 * count, rating and last-played updates, and copying of media store rows by id.
 */
package prirelor.gmmp.data.ingest;

public interface IMusicIngest
  {
  void analyze();
  void beginTransaction();

  // Clean up existing database
  void    cleanAlbumArtistAlbumTable();
  void    cleanArtistAlbumTable();
  void    cleanArtistTable();
  void    cleanGenreTable();

  void  close();
  void  deletePlaylistFile(long PlaylistId);
  void        endTransaction();
  void  fullClean();
  long  getAlbumId(String AlbumArtist, String Album, int Year);
  void  incPlaycount(long TrackId);

  // Put playlist into database
  void    ingestPlaylistFile(String Filename, String Name);

  /**
   * The first id of each pair is the one kept and the second the one removed.
   */
  void mergeArtist(long keepArtist, long removeArtist);
  void mergeGenre(long keepGenre, long removeGenre);

  int   removeDeadLinks();
  void  setAlbumArt(long AlbumId, String Filename);
  void  setTrackRating(long TrackId, float Rating);
  void        setTransactionSuccessful();
  boolean trackUriExists(String URI);
  /**
   * Year is a boxed Integer, so callers can pass null where no year is known.
   */
  void  updateAlbum(long AlbumId, String AlbumArtist, String Album, String Filename, Integer Year);
  void  updateArtist(long ArtistId, String ArtistName);
  void  updateGenre(long GenreId, String GenreName);
  void  updateLastPlayed(long TrackId);
  /**
   * TrackNumber, DiscNumber and Year are boxed, so each can be passed as null.
   */
  void  updateTrack(long TrackId, String FileName, String ArtistAndAlbumArtist, String AlbumBandWork, Integer TrackNumber, Integer DiscNumber, Integer Year);
  
  // Mirror rows of the device's media store, keeping their ids
  void  ingestArtist(long ArtistId, String ArtistName);
  void  ingestAlbum(long AlbumId, String AlbumName, String AlbumArt);
  /**
   * ArtistId is a boxed Long and can be null, unlike the primitive ids taken by the other ingest
   * methods.
   */
  void  ingestAlbumArtist(long AlbumId, Long ArtistId);
  void  ingestGenre(long GenreId, String GenreName);
  void  ingestTrack(long TrackId, String TrackName, long ArtistId, long AlbumId, long GenreId, int TrackNo, int Year, long Duration, String Uri);
  }
