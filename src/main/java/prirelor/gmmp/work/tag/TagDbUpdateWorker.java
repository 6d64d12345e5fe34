/*
 * Shared base for the tag workers. It holds the GMDatabase and a LibraryLinker built on it, and
 * offers update routines that read edited tag values from the worker's input Data and write them
 * to tracks, albums, artists, composers and genres. Subclasses resolve tracks with getTrackById,
 * query albums, and then call these routines inside a transaction. Each routine reads only its own
 * input keys and returns without writing when they are absent. Multi-valued fields are
 * ';'-separated lists whose entries are fetched or created through the LibraryLinker, and the
 * shared sortOnly flag decides whether links are rebuilt.
 */
package prirelor.gmmp.work.tag;

import app.query.TrackColumn;


import app.coroutine.MediaUtils;

import app.helpers.LogTagged;
import app.helpers.TextUtils2;

import app.library.link.LibraryLinker;

import android.content.Context;

import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import prirelor.gmmp.data.database.GMDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import kotlin.collections.CollectionsKt;

import app.event.ConnectionHolder;

import data.model.Album;
import data.model.ComposerEntity;
import data.model.Release;
import data.model.Track;
import data.model.Track2;

import text.StringUtils;

public abstract class TagDbUpdateWorker extends Worker implements LogTagged {
  public final GMDatabase database;
  /**
   * Fetches or creates artists, composers and genres and links them to tracks and albums; it is
   * built on the same database instance as this worker.
   */
  public final LibraryLinker tagEntityResolver;

  public TagDbUpdateWorker(Context context, WorkerParameters workerParams) {
    super(context, workerParams);

    // Reuses the shared GMDatabase instance and builds it only when absent.
    GMDatabase db = GMDatabase.getInstance(getApplicationContext());

    database = db;
    tagEntityResolver = new LibraryLinker(context, database);
  }

  /**
   * Tests only whether a key is present in the input, not its value, so a key given with a blank
   * string still counts. An empty key list gives false.
   */
  public final boolean hasAnyInputKey(List<String> keys) {
    if (keys.isEmpty()) {
      return false;
    }

    for (String k : keys) {
      if (getInputData().getKeyValueMap().containsKey(k)) {
        return true;
      }
    }

    return false;
  }

  /**
   * Looks up one track by its ID column; callers treat a null result as meaning there is no track
   * for that id.
   */
  public final Track2 getTrackById(long id) {
    return database.getLyricsDao().query(MediaUtils.equalsCondition(TrackColumn.ID, id));
  }

  /**
   * Does nothing without an albumArt input. A blank value clears the album's art. Any other value
   * is not stored itself; instead a reference is built from the track's uri and the file's
   * modification time. For example, uri /m/a.mp3 modified at 1000 gives EMB|/m/a.mp3|1000, and a
   * missing file gives 0 as the time, per File.lastModified. The album row is then updated, and a
   * ConnectionHolder event carrying the album is posted on the default EventBus.
   */
  public final void updateAlbumArt(Album album, Track2 track) {
    Data data = getInputData();
    String value = data.getString("albumArt");
    if (value != null) {
      String artPath;
      if (StringUtils.isBlank(value)) {
        artPath = null;
      } else {
        // Embedded art reference: track path plus its modification time
        String path = track.uri;
        artPath = "EMB|" + path + "|" + new File(path).lastModified();
      }

      album.albumArt = artPath;
      GMDatabase db = database;
      db.getCacheDao().update(new Album[]{album});
      EventBus.getDefault().post(new ConnectionHolder(album));
    }
  }

  /**
   * Applies year, album and albumSort from the input to every album, then writes them all in one
   * updateAll call. A blank year counts as absent, but a blank album or albumSort is still written
   * as an empty string. A non-numeric year makes Integer.parseInt throw NumberFormatException
   * before any album is changed.
   */
  public final void updateAlbums(List<Album> albums) {
    Data data = getInputData();

    String yearInput = data.getString("year");
    Number year = null;
    if (yearInput != null) {
      if (StringUtils.isBlank(yearInput)) {
        yearInput = null;
      }

      if (yearInput != null) {
        year = Integer.parseInt(yearInput);
      }
    }

    String name = data.getString("album");
    String sortName = data.getString("albumSort");
    // For example, a year of "1999" given alone sets year 1999 and leaves the names untouched,
    // while a blank year with no other key returns here.
    if (year == null && name == null && sortName == null) {
      return;
    }

    for (Album album : albums) {
      if (year != null) {
        album.year = year.intValue();
      }
      if (name != null) {
        album.name = name;
      }
      if (sortName != null) {
        album.sortName = sortName;
      }
    }

    GMDatabase db = database;
    db.getCacheDao().updateAll(albums);
  }

  /**
   * Follows the same pattern as updateAlbums for year, trackname, discNo and trackNo. Every track
   * also gets dateUpdated set to the current time before the single updateAll write.
   */
  public final void updateTrackFields(ArrayList<Track2> tracks) {
    Data data = getInputData();

    String yearInput = data.getString("year");
    Integer year = null;
    if (yearInput != null) {
      if (StringUtils.isBlank(yearInput)) {
        yearInput = null;
      }

      if (yearInput != null) {
        year = Integer.parseInt(yearInput);
      }
    }

    String trackName = data.getString("trackname");

    String discNoInput = data.getString("discNo");
    Integer discNo = null;
    if (discNoInput != null) {
      if (StringUtils.isBlank(discNoInput)) {
        discNoInput = null;
      }

      if (discNoInput != null) {
        discNo = Integer.parseInt(discNoInput);
      }
    }

    String trackNoInput = data.getString("trackNo");
    Integer trackNo = null;
    if (trackNoInput != null) {
      if (StringUtils.isBlank(trackNoInput)) {
        trackNoInput = null;
      }

      if (trackNoInput != null) {
        trackNo = Integer.parseInt(trackNoInput);
      }
    }

    if (year == null && trackName == null && discNo == null && trackNo == null) {
      return;
    }

    for (Track2 track : tracks) {
      if (year != null) {
        track.year = year;
      }
      if (trackName != null) {
        track.title = trackName;
      }
      if (discNo != null) {
        track.discNo = discNo;
      }
      if (trackNo != null) {
        track.trackNo = trackNo;
      }
      Date date = new Date();
      track.dateUpdated = date;
    }

    database.getLyricsDao().updateAll(tracks);
  }

  /**
   * Handles the albumArtist and albumArtistSort inputs. Names are split on ';' with empty parts
   * dropped, and each name is fetched or created as an artist row, held as a Track object. Without
   * an albumArtist input the method writes nothing, even when albumArtistSort is given.
   */
  public final void updateAlbumArtists(List<Album> albums) {
    Data data = getInputData();

    String artistNamesInput = data.getString("albumArtist");
    List<String> artistNames = null;
    if (artistNamesInput != null) {
      artistNames = TextUtils2.splitNonEmpty(artistNamesInput, ";");
    }

    LibraryLinker metadataManager = tagEntityResolver;
    ArrayList<Track> artists = null;
    if (artistNames != null) {
      ArrayList<Track> results = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(artistNames, 10));
      int size = artistNames.size();
      int index = 0;
      while (index < size) {
        String artistName = artistNames.get(index);
        index += 1;
        results.add(metadataManager.getOrCreateArtist(artistName, artistName, new Date()));
      }

      artists = results;
    }

    String sortNamesInput = data.getString("albumArtistSort");
    List<String> sortNames = null;
    if (sortNamesInput != null) {
      sortNames = TextUtils2.splitNonEmpty(sortNamesInput, ";");
    }

    // When equalsIgnoreCaseOnly reports a match between an artist's stored title and the input
    // name at the same index, the input spelling is written back through the genre DAO.
    if (artists != null && sortNames != null && artistNames != null) {
      int artistIndex = 0;
      for (Track artist : artists) {
        // This guard fires only if the counter wraps past Integer.MAX_VALUE.
        if (artistIndex < 0) {
          CollectionsKt.throwIndexOverflow();
          throw null;
        }

        String newName = artistNames.get(artistIndex);
        String oldName = artist.title;
        if (TextUtils2.equalsIgnoreCaseOnly(oldName, newName)) {
          artist.title = newName;
          database.getGenreDao().update(new Track[]{artist});
        }

        artistIndex += 1;
      }

      // Sort names pair with artists by position, and surplus sort names find no artist and are
      // filtered out. For example, albumArtist "A;B" with albumArtistSort "X" sets X on A only,
      // and B keeps its sort value.
      int sortIndex = 0;
      ArrayList<Track> results = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(sortNames, 10));
      int size = sortNames.size();
      int index = 0;
      while (index < size) {
        String sortName = sortNames.get(index);
        index += 1;
        if (sortIndex < 0) {
          CollectionsKt.throwIndexOverflow();
          throw null;
        }

        Track artist = CollectionsKt.getOrNull(artists, sortIndex);
        if (artist != null) {
          artist.artist = sortName;
        }
        results.add(artist);
        sortIndex = sortIndex + 1;
      }

      results = new ArrayList(CollectionsKt.filterNotNull(results));
      if (!results.isEmpty()) {
        GMDatabase gMDatabase = database;
        gMDatabase.getGenreDao().updateAll(results);
      }
    }

    // Unless sortOnly is true, each album is first cleared through deleteByAlbumId and then linked
    // to every new artist with linkAlbum, in input order.
    if (artists != null) {
      if (!getInputData().getBoolean("sortOnly", false)) {
        for (Album album : albums) {
          metadataManager.database.getMetadataDao().deleteByAlbumId(album.id);

          int size = artists.size();
          int index = 0;
          while (index < size) {
            Track artist = artists.get(index);
            index += 1;
            metadataManager.linkAlbum(artist, album);
          }
        }
      }
    }

    return;
  }

  /**
   * Uses the same resolution, case fix-up and positional sort-name steps as updateAlbumArtists,
   * reading the artist and artistSort inputs.
   */
  public final void updateArtists(ArrayList<Track2> tracks, List<Album> albums) {
    Data oldData = getInputData();

    String artistNamesInput = oldData.getString("artist");
    List<String> artistNames = null;
    if (artistNamesInput != null) {
      artistNames = TextUtils2.splitNonEmpty(artistNamesInput, ";");
    }

    LibraryLinker metadataManager = tagEntityResolver;
    ArrayList<Track> newArtists = null;
    if (artistNames != null) {
      List<String> safeArtistNames = artistNames;
      ArrayList<Track> mappedArtists = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(safeArtistNames, 10));
      int size = safeArtistNames.size();
      int index = 0;
      while (index < size) {
        String artistName = safeArtistNames.get(index);
        index += 1;
        mappedArtists.add(metadataManager.getOrCreateArtist(artistName, artistName, new Date()));
      }

      newArtists = mappedArtists;
    }

    String sortNamesInput = oldData.getString("artistSort");
    List<String> sortNames = null;
    if (sortNamesInput != null) {
      sortNames = TextUtils2.splitNonEmpty(sortNamesInput, ";");
    }

    if (newArtists != null && sortNames != null && artistNames != null) {
      int artistIndex = 0;
      for (Track artist : newArtists) {
        if (artistIndex < 0) {
          CollectionsKt.throwIndexOverflow();
          throw null;
        }

        String newName = artistNames.get(artistIndex);
        String oldName = artist.title;
        if (TextUtils2.equalsIgnoreCaseOnly(oldName, newName)) {
          artist.title = newName;
          GMDatabase db = database;
          db.getGenreDao().update(new Track[]{artist});
        }

        artistIndex += 1;
      }

      ArrayList<Track> results = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(sortNames, 10));
      int sortIndex = 0;

      int size = sortNames.size();
      int index = 0;
      while (index < size) {
        String sortName = sortNames.get(index);
        index += 1;
        if (sortIndex < 0) {
          CollectionsKt.throwIndexOverflow();
          throw null;
        }

        Track matchingArtist = CollectionsKt.getOrNull(newArtists, sortIndex);
        if (matchingArtist != null) {
          matchingArtist.artist = sortName;
        }
        results.add(matchingArtist);
        sortIndex = sortIndex + 1;
      }

      results = new ArrayList(CollectionsKt.filterNotNull(results));
      if (!results.isEmpty()) {
        GMDatabase gMDatabase = database;
        gMDatabase.getGenreDao().updateAll(results);
      }
    }

    // No deleteByAlbumId call comes before these links. Each track is passed the full artist list,
    // and each album is linked to each artist one at a time.
    if (newArtists != null) {
      Data checkData = getInputData();
      if (!checkData.getBoolean("sortOnly", false)) {

        int size = tracks.size();
        int index = 0;
        while (index < size) {
          Track2 trackEntity = tracks.get(index);
          index += 1;
          metadataManager.linkArtistTracks(newArtists, trackEntity);
        }

        for (Album album : albums) {
          int size2 = newArtists.size();
          int index2 = 0;
          while (index2 < size2) {
            Track artist = newArtists.get(index2);
            index2 += 1;
            metadataManager.linkArtistAlbum(artist, album);
          }
        }
      }
    }

    return;
  }

  /**
   * Composer counterpart of updateArtists. It reads composer and composerSort and resolves each
   * name with getOrCreateComposer. It fixes case and sort names through the stats DAO and, unless
   * sortOnly is set, links tracks and albums to the composers.
   */
  public final void updateComposers(ArrayList<Track2> tracks, List<Album> albums) {
    Data data = getInputData();

    String composerNamesInput = data.getString("composer");
    List<String> composerNames = null;
    if (composerNamesInput != null) {
      composerNames = TextUtils2.splitNonEmpty(composerNamesInput, ";");
    }

    LibraryLinker metadataManager = tagEntityResolver;
    ArrayList<ComposerEntity> composers = null;
    if (composerNames != null) {
      ArrayList<ComposerEntity> results = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(composerNames, 10));
      int size = composerNames.size();
      int index = 0;
      while (index < size) {
        String composerName = composerNames.get(index);
        index += 1;
        results.add(metadataManager.getOrCreateComposer(composerName, composerName, new Date()));
      }

      composers = results;
    }

    String composerSortInput = data.getString("composerSort");
    List<String> sortNames = null;
    if (composerSortInput != null) {
      sortNames = TextUtils2.splitNonEmpty(composerSortInput, ";");
    }

    if (composers != null && sortNames != null && composerNames != null) {
      int composerIndex = 0;
      for (ComposerEntity composer : composers) {
        if (composerIndex < 0) {
          CollectionsKt.throwIndexOverflow();
          throw null;
        }

        String newName = composerNames.get(composerIndex);
        String oldName = composer.name;
        if (TextUtils2.equalsIgnoreCaseOnly(oldName, newName)) {
          composer.name = newName;
          GMDatabase statsDao = database;
          statsDao.getStatsDao().update(new ComposerEntity[]{composer});
        }

        composerIndex += 1;
      }

      int sortIndex = 0;
      ArrayList<ComposerEntity> results = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(sortNames, 10));
      int size = sortNames.size();
      int index = 0;
      while (index < size) {
        String sortName = sortNames.get(index);
        index += 1;
        if (sortIndex < 0) {
          CollectionsKt.throwIndexOverflow();
          throw null;
        }

        // Sort names map to composers by index; getOrNull yields null past the end, and those
        // nulls are dropped before the write.
        ComposerEntity matchingComp = CollectionsKt.getOrNull(composers, sortIndex);
        if (matchingComp != null) {
          matchingComp.sortName = sortName;
        }
        results.add(matchingComp);
        sortIndex = sortIndex + 1;
      }

      results = new ArrayList(CollectionsKt.filterNotNull(results));
      if (!results.isEmpty()) {
        database.getStatsDao().updateAll(results);
      }
    }

    if (composers != null) {
      if (!getInputData().getBoolean("sortOnly", false)) {

        int size = tracks.size();
        int index = 0;
        while (index < size) {
          Track2 trackEntity = tracks.get(index);
          index += 1;
          metadataManager.linkComposerTracks(composers, trackEntity);
        }

        for (Album album : albums) {
          int size2 = composers.size();
          int index2 = 0;
          while (index2 < size2) {
            ComposerEntity composer = composers.get(index2);
            index2 += 1;
            metadataManager.getOrCreateComposerAlbum(composer, album);
          }
        }
      }
    }

    return;
  }

  /**
   * Only the genre input is read here, with no sort input and no sortOnly check. Parts are split
   * on ';', empty ones are dropped, and duplicates are removed keeping the first occurrence. So
   * the parts Rock, empty, Pop and Rock become Rock and Pop. Each name is then fetched or created
   * as a genre, held as a Release object.
   */
  public final void updateGenres(ArrayList<Track2> tracks) {
    Data data = getInputData();
    String genreNamesInput = data.getString("genre");
    if (genreNamesInput != null) {
      List<String> genreParts = StringUtils.split(genreNamesInput, new String[]{";"}, 6);

      ArrayList<String> nonEmptyNames = new ArrayList<>();
      for (String name : genreParts) {
        if (name.length() > 0) {
          nonEmptyNames.add(name);
        }
      }

      List<String> distinctNames = CollectionsKt.distinct(nonEmptyNames);
      ArrayList<Release> results = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(distinctNames, 10));
      for (String name : distinctNames) {
        LibraryLinker metadataManager = tagEntityResolver;
        Release genre = metadataManager.getOrCreateGenre(name, new Date());
        results.add(genre);
      }

      int genreIndex = 0;
      for (Release genre : results) {
        if (genreIndex < 0) {
          CollectionsKt.throwIndexOverflow();
          throw null;
        }

        // distinctNames and results share indices because results was built from distinctNames in
        // order.
        String newName = distinctNames.get(genreIndex);
        String oldName = genre.title;
        if (TextUtils2.equalsIgnoreCaseOnly(oldName, newName)) {
          genre.title = newName;
          GMDatabase searchDao = database;
          searchDao.getSearchDao().update(new Release[]{genre});
        }

        genreIndex += 1;
      }

      // Every track is passed the same full genre list.
      int size = tracks.size();
      int index = 0;
      while (index < size) {
        Track2 trackEntity = tracks.get(index);
        index += 1;
        tagEntityResolver.linkGenreTracks(results, trackEntity);
      }

      return;
    }
  }

  @Override
  public final String getLogTag() {
    return LogTagged.LogTagDefaults.getLogTag(this);
  }
}
