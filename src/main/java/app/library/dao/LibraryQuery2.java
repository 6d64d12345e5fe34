/*
 * Maps the rows of one raw query into model objects, with kind choosing the mapping. Kind 0 reads
 * artist rows into a list of Podcast, 1 reads song rows into a list of FullTrack, and 2 reads
 * genre rows into a list of Artist. Any other kind reads at most one row into a CueSheetItem. Each
 * branch prepares the stored SQL, applies the query's binding function, looks up columns by name,
 * steps the statement and closes it in finally, so the statement is released even when binding or
 * reading throws.
 */
package app.library.dao;

import app.norrolix.ResourceEncoder;
import app.media.Artist;
import app.media.FullTrack;
import app.media.Podcast;
import data.model.CueSheetItem;

import java.util.ArrayList;
import java.util.Date;
import kotlin.jvm.functions.Function1;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;
import androidx.room.RoomRawQuery;
import androidx.room.util.SQLiteStatementUtil;

public final class LibraryQuery2 implements Function1 {
   /**
    * The query supplies the argument bindings, and sql is the text prepared on each invoke.
    * Neither changes, so one instance can run any number of times.
    */
   public final RoomRawQuery query;
   public final String sql;
   /**
    * Chooses the branch in invoke. Any value other than 0, 1 or 2 takes the single-row path.
    */
   public final int kind;

   public LibraryQuery2(String sql, RoomRawQuery query, int kind) {
      this.kind = kind;
      this.sql = sql;
      this.query = query;
   }

   @Override
   public final Object invoke(Object connection) {
      try {
         switch (this.kind) {
            case 0: {
               SQLiteStatement statement = ((SQLiteConnection) connection).prepare(this.sql);
               ArrayList<Podcast> podcasts;
               try {
                  // Binding happens before column lookup and stepping. getColumnIndex returns -1
                  // for a column missing from the result, and each branch skips any such column.
                  this.query.getBindingFunction().invoke(statement);
                  int idIndex = SQLiteStatementUtil.getColumnIndex(statement, "artist_id");
                  int nameIndex = SQLiteStatementUtil.getColumnIndex(statement, "albumartist");
                  int artIndex = SQLiteStatementUtil.getColumnIndex(statement, "artist_art");
                  int dateAddedIndex = SQLiteStatementUtil.getColumnIndex(statement, "artist_date_added");
                  int customSortIndex = SQLiteStatementUtil.getColumnIndex(statement, "custom_sort");
                  podcasts = new ArrayList<>();
                  while (statement.step()) {
                     // Without an artist_id column, every Podcast is built with id 0.
                     long id = idIndex == -1 ? 0L : statement.getLong(idIndex);
                     Podcast podcast = new Podcast(id);
                     if (nameIndex != -1) {
                        podcast.name = statement.getText(nameIndex);
                     }

                     // artist_art and custom_sort are checked for NULL before reading, while
                     // albumartist is read directly with getText.
                     if (artIndex != -1) {
                        if (statement.isNull(artIndex)) {
                           podcast.author = null;
                        } else {
                           podcast.author = statement.getText(artIndex);
                        }
                     }

                     if (dateAddedIndex != -1) {
                        // The date is stored as a long. SQL NULL becomes a null Long, which is
                        // passed to longToDate unchanged.
                        podcast.releaseDate = ResourceEncoder.longToDate(statement.isNull(dateAddedIndex) ? null : Long.valueOf(statement.getLong(dateAddedIndex)));
                     }

                     // custom_sort is stored in feedUrl, the same field ArtistPositionalDataSource
                     // uses for it.
                     if (customSortIndex != -1) {
                        if (statement.isNull(customSortIndex)) {
                           podcast.feedUrl = null;
                        } else {
                           podcast.feedUrl = statement.getText(customSortIndex);
                        }
                     }

                     podcasts.add(podcast);
                  }
               } finally {
                  statement.close();
               }
               // A result with no rows gives an empty list, never null.
               return podcasts;
            }
            case 1: {
               SQLiteStatement statement = ((SQLiteConnection) connection).prepare(this.sql);
               ArrayList<FullTrack> tracks;
               try {
                  this.query.getBindingFunction().invoke(statement);
                  // Twenty-three columns are looked up by name. Each one found is copied into the
                  // FullTrack field on its line, and each one missing leaves that field as
                  // constructed.
                  int idIndex = SQLiteStatementUtil.getColumnIndex(statement, "song_id");
                  int nameIndex = SQLiteStatementUtil.getColumnIndex(statement, "track_name");
                  int trackNoIndex = SQLiteStatementUtil.getColumnIndex(statement, "track_no");
                  int uriIndex = SQLiteStatementUtil.getColumnIndex(statement, "track_uri");
                  int durationIndex = SQLiteStatementUtil.getColumnIndex(statement, "track_duration");
                  int yearIndex = SQLiteStatementUtil.getColumnIndex(statement, "track_year");
                  int artistIndex = SQLiteStatementUtil.getColumnIndex(statement, "artist");
                  int albumArtIndex = SQLiteStatementUtil.getColumnIndex(statement, "album_art");
                  int albumIndex = SQLiteStatementUtil.getColumnIndex(statement, "album");
                  int albumYearIndex = SQLiteStatementUtil.getColumnIndex(statement, "album_year");
                  int ratingIndex = SQLiteStatementUtil.getColumnIndex(statement, "song_rating");
                  int genreIndex = SQLiteStatementUtil.getColumnIndex(statement, "genre");
                  int discNoIndex = SQLiteStatementUtil.getColumnIndex(statement, "disc_no");
                  int playCountIndex = SQLiteStatementUtil.getColumnIndex(statement, "playcount");
                  int skipCountIndex = SQLiteStatementUtil.getColumnIndex(statement, "skipcount");
                  int customSortIndex = SQLiteStatementUtil.getColumnIndex(statement, "custom_sort");
                  int dateAddedIndex = SQLiteStatementUtil.getColumnIndex(statement, "track_date_added");
                  int dateUpdatedIndex = SQLiteStatementUtil.getColumnIndex(statement, "track_date_updated");
                  int lastPlayedIndex = SQLiteStatementUtil.getColumnIndex(statement, "track_last_played");
                  int bookmarkTimeIndex = SQLiteStatementUtil.getColumnIndex(statement, "bookmark_time");
                  int bookmarkIdIndex = SQLiteStatementUtil.getColumnIndex(statement, "bookmark_id");
                  int composerIndex = SQLiteStatementUtil.getColumnIndex(statement, "composer");
                  int albumIdIndex = SQLiteStatementUtil.getColumnIndex(statement, "album_id");
                  tracks = new ArrayList<>();
                  while (statement.step()) {
                     long id;
                     if (idIndex == -1) {
                        id = 0L;
                     } else {
                        id = statement.getLong(idIndex);
                     }

                     FullTrack track = new FullTrack(id);
                     if (nameIndex != -1) {
                        track.name = statement.getText(nameIndex);
                     }

                     if (trackNoIndex != -1) {
                        // Integer columns are narrowed with (int), so a value above
                        // Integer.MAX_VALUE wraps around. For example, 2147483648 becomes
                        // -2147483648.
                        track.trackNo = (int) statement.getLong(trackNoIndex);
                     }

                     if (uriIndex != -1) {
                        track.path = statement.getText(uriIndex);
                     }

                     if (durationIndex != -1) {
                        track.duration = (int) statement.getLong(durationIndex);
                     }

                     if (yearIndex != -1) {
                        track.bitrate = (int) statement.getLong(yearIndex);
                     }

                     if (artistIndex != -1) {
                        track.artist = statement.getText(artistIndex);
                     }

                     // Only album_art, custom_sort and composer are checked for NULL before their
                     // text is read. The other text columns are read directly.
                     if (albumArtIndex != -1) {
                        if (statement.isNull(albumArtIndex)) {
                           track.lyrics = null;
                        } else {
                           track.lyrics = statement.getText(albumArtIndex);
                        }
                     }

                     if (albumIndex != -1) {
                        track.album = statement.getText(albumIndex);
                     }

                     if (albumYearIndex != -1) {
                        track.discNo = (int) statement.getLong(albumYearIndex);
                     }

                     if (ratingIndex != -1) {
                        track.rating = (int) statement.getLong(ratingIndex);
                     }

                     if (genreIndex != -1) {
                        track.albumArtist = statement.getText(genreIndex);
                     }

                     if (discNoIndex != -1) {
                        track.playCount = (int) statement.getLong(discNoIndex);
                     }

                     if (playCountIndex != -1) {
                        track.year = (int) statement.getLong(playCountIndex);
                     }

                     if (skipCountIndex != -1) {
                        track.genreId = (int) statement.getLong(skipCountIndex);
                     }

                     if (customSortIndex != -1) {
                        if (statement.isNull(customSortIndex)) {
                           track.composer = null;
                        } else {
                           track.composer = statement.getText(customSortIndex);
                        }
                     }

                     if (dateAddedIndex != -1) {
                        // The three date columns follow the same rule: SQL NULL gives longToDate a
                        // null Long, and any other value passes through as milliseconds in a Long.
                        track.addedDate = ResourceEncoder.longToDate(statement.isNull(dateAddedIndex) ? null : Long.valueOf(statement.getLong(dateAddedIndex)));
                     }

                     if (dateUpdatedIndex != -1) {
                        track.modifiedDate = ResourceEncoder.longToDate(statement.isNull(dateUpdatedIndex) ? null : Long.valueOf(statement.getLong(dateUpdatedIndex)));
                     }

                     if (lastPlayedIndex != -1) {
                        track.lastPlayed = ResourceEncoder.longToDate(statement.isNull(lastPlayedIndex) ? null : Long.valueOf(statement.getLong(lastPlayedIndex)));
                     }

                     if (bookmarkTimeIndex != -1) {
                        track.sampleRate = (int) statement.getLong(bookmarkTimeIndex);
                     }

                     if (bookmarkIdIndex != -1) {
                        // bookmark_id and album_id are stored as full longs without narrowing, so
                        // they keep all 64 bits.
                        track.fileSize = statement.getLong(bookmarkIdIndex);
                     }

                     if (composerIndex != -1) {
                        if (statement.isNull(composerIndex)) {
                           track.comment = null;
                        } else {
                           track.comment = statement.getText(composerIndex);
                        }
                     }

                     if (albumIdIndex != -1) {
                        track.durationMs = statement.getLong(albumIdIndex);
                     }

                     tracks.add(track);
                  }
               } finally {
                  statement.close();
               }
               // An empty result gives an empty list, never null.
               return tracks;
            }
            case 2: {
               SQLiteStatement statement = ((SQLiteConnection) connection).prepare(this.sql);
               ArrayList<Artist> genres;
               try {
                  this.query.getBindingFunction().invoke(statement);
                  int idIndex = SQLiteStatementUtil.getColumnIndex(statement, "genre_id");
                  int nameIndex = SQLiteStatementUtil.getColumnIndex(statement, "genre");
                  int dateAddedIndex = SQLiteStatementUtil.getColumnIndex(statement, "genre_date_added");
                  genres = new ArrayList<>();
                  while (statement.step()) {
                     // Without a genre_id column, every Artist is built with id 0. A missing genre
                     // or genre_date_added column leaves that field as constructed.
                     long id = idIndex == -1 ? 0L : statement.getLong(idIndex);
                     Artist genre = new Artist(id);
                     if (nameIndex != -1) {
                        genre.name = statement.getText(nameIndex);
                     }

                     if (dateAddedIndex != -1) {
                        genre.date = ResourceEncoder.longToDate(statement.isNull(dateAddedIndex) ? null : Long.valueOf(statement.getLong(dateAddedIndex)));
                     }

                     genres.add(genre);
                  }
               } finally {
                  statement.close();
               }
               // An empty result gives an empty list, never null.
               return genres;
            }
            default: {
               SQLiteStatement statement = ((SQLiteConnection) connection).prepare(this.sql);
               CueSheetItem item;
               try {
                  this.query.getBindingFunction().invoke(statement);
                  // This branch reads at most one row: step is called once, so any further rows
                  // are ignored, and an empty result returns null.
                  int nameIndex = SQLiteStatementUtil.getColumnIndex(statement, "track_name");
                  int trackNoIndex = SQLiteStatementUtil.getColumnIndex(statement, "track_no");
                  int discNoIndex = SQLiteStatementUtil.getColumnIndex(statement, "disc_no");
                  int albumIdIndex = SQLiteStatementUtil.getColumnIndex(statement, "album_id");
                  int yearIndex = SQLiteStatementUtil.getColumnIndex(statement, "track_year");
                  int durationIndex = SQLiteStatementUtil.getColumnIndex(statement, "track_duration");
                  int ratingIndex = SQLiteStatementUtil.getColumnIndex(statement, "song_rating");
                  int playCountIndex = SQLiteStatementUtil.getColumnIndex(statement, "playcount");
                  int skipCountIndex = SQLiteStatementUtil.getColumnIndex(statement, "skipcount");
                  int uriIndex = SQLiteStatementUtil.getColumnIndex(statement, "track_uri");
                  int dateAddedIndex = SQLiteStatementUtil.getColumnIndex(statement, "track_date_added");
                  int lastPlayedIndex = SQLiteStatementUtil.getColumnIndex(statement, "track_last_played");
                  int placeholderIndex = SQLiteStatementUtil.getColumnIndex(statement, "track_placeholder");
                  int idIndex = SQLiteStatementUtil.getColumnIndex(statement, "song_id");
                  if (statement.step()) {
                     // Unlike the list branches, this branch requires four columns: track_name,
                     // track_uri, track_date_added and track_last_played. If any one is absent it
                     // throws IllegalStateException, and finally still closes the statement.
                     if (nameIndex == -1) {
                        throw new IllegalStateException("Missing value for a NON-NULL column 'track_name', found NULL value instead.");
                     }
                     String name = statement.getText(nameIndex);
                     int trackNo = trackNoIndex == -1 ? 0 : (int) statement.getLong(trackNoIndex);
                     // These columns are read but not kept in the result.
                     if (discNoIndex != -1) {
                        statement.getLong(discNoIndex);
                     }
                     if (albumIdIndex != -1) {
                        statement.getLong(albumIdIndex);
                     }
                     int year = yearIndex == -1 ? 0 : (int) statement.getLong(yearIndex);
                     int duration = durationIndex == -1 ? 0 : (int) statement.getLong(durationIndex);
                     if (ratingIndex != -1) {
                        statement.getLong(ratingIndex);
                     }
                     if (playCountIndex != -1) {
                        statement.getLong(playCountIndex);
                     }
                     if (skipCountIndex != -1) {
                        statement.getLong(skipCountIndex);
                     }
                     if (uriIndex == -1) {
                        throw new IllegalStateException("Missing value for a NON-NULL column 'track_uri', found NULL value instead.");
                     }
                     String uri = statement.getText(uriIndex);
                     if (dateAddedIndex == -1) {
                        throw new IllegalStateException("Missing value for a NON-NULL column 'track_date_added', found NULL value instead.");
                     }
                     // track_date_added and track_last_played must be present as columns but may
                     // hold NULL, which gives a null Date.
                     Date dateAdded = ResourceEncoder.longToDate(statement.isNull(dateAddedIndex) ? null : Long.valueOf(statement.getLong(dateAddedIndex)));
                     if (lastPlayedIndex == -1) {
                        throw new IllegalStateException("Missing value for a NON-NULL column 'track_last_played', found NULL value instead.");
                     }
                     Date lastPlayed = ResourceEncoder.longToDate(statement.isNull(lastPlayedIndex) ? null : Long.valueOf(statement.getLong(lastPlayedIndex)));
                     if (placeholderIndex != -1) {
                        statement.getLong(placeholderIndex);
                     }
                     // The seven values are passed in the constructor's order. The id is set
                     // afterwards, only when a song_id column is present.
                     item = new CueSheetItem(name, trackNo, year, duration, uri, dateAdded, lastPlayed);
                     if (idIndex != -1) {
                        item.id = statement.getLong(idIndex);
                     }
                  } else {
                     item = null;
                  }
               } finally {
                  statement.close();
               }
               return item;
            }
         }
      } catch (Throwable throwable) {
         // rethrowUnchecked never returns; the throw here only satisfies the compiler. Exceptions
         // from binding, stepping or the column checks reach the caller as they are, checked ones
         // included, with no wrapping.
         throw rethrowUnchecked(throwable);
      }
   }

   // Rethrows any throwable without wrapping it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
      // T is erased, so this cast is not checked at run time and the original throwable is thrown
      // as it is.
      throw (T) thrown;
   }
}
