/*
 * Looks up a previously saved cover image for a release in the album-art storage directory and
 * returns it as a one-item list, or an empty list when nothing is found. searchAlbum builds two
 * candidate base names from the artist and album names and tries .png, then .jpg, for each. The
 * first file that exists wins. Its path plus its last-modified time becomes the art key, so
 * rewriting the file produces a different key. The source label comes from app resources and falls
 * back to an empty string when resources are not available.
 */
package app.albumart;

import prirelor.gmmp.R;
import albumart.search.AlbumArtSearch;

import app.collections.ArrayUtils;
import kotlin.collections.EmptyList;
import core.AppContext;
import app.coroutine.MediaUtils;
import app.helpers.LogTagged;
import app.helpers.TextUtils2;
import app.media.AlbumArt;
import app.media.AppUtils;
import app.media.Release;
import app.storage.MediaPaths;
import app.storage.StorageLocation;
import app.support.KeyUtils;
import app.text.NameUtils;

import android.content.Context;
import android.content.res.Resources;

import java.io.File;
import java.util.Date;
import java.util.List;

public final class CachedArtSearcher extends AlbumArtSearch implements LogTagged {


  @Override
  public final String getLogTag() {
    return LogTagged.DefaultImpls.getLogTag(this);
  }

  @Override
  public final List<AlbumArt> searchAlbum(Release search) {
    Date lastModified = new Date(0L);

    // Cover_artist-album
    String artistNameNonNull = (search.artistName == null ? search.subtitle : search.artistName);
    // The artist here falls back to the release subtitle when artistName is null. The second name
    // form below has no such fallback and uses an empty artist instead.
    String normalizedAlbumArtist = MediaUtils.normalizeAlbumName(artistNameNonNull);
    String normalizedAlbumName = MediaUtils.normalizeAlbumName(search.name);

    Context appContext = MediaPaths.appContext;

    // Cover_artist-album
    String artistNamePart = (normalizedAlbumArtist != null ? TextUtils2.sanitizeFileName(normalizedAlbumArtist) : "");
    StorageLocation location1 = StorageLocation.ALBUMART;
    String albumArtDir1 = MediaPaths.pathFor(location1);
    String albumNamePart = TextUtils2.sanitizeFileName(normalizedAlbumName);
    // The sanitized artist and album parts are joined around "-" to form the first base name,
    // which joinPath then places under the album-art directory.
    String coverArtistAlbum1 = KeyUtils.joinKey(artistNamePart, "-", albumNamePart);
    String coverArtistAlbumName1 = NameUtils.joinPath(albumArtDir1, coverArtistAlbum1);

    // Artist Album.jpg
    StorageLocation location2 = StorageLocation.ALBUMART;
    String albumArtDir2 = MediaPaths.pathFor(location2);
    String artistName2 = (search.artistName != null ? TextUtils2.sanitizeFileName(search.artistName) : "");
    String albumName2 = TextUtils2.sanitizeFileName(search.name);
    String combinedName2 = artistName2 + " " + albumName2;
    // Unlike the first form, the directory is prefixed by plain concatenation, and every
    // whitespace run becomes one underscore. For example, "The Band" and "Live  Set" give
    // "The_Band_Live_Set". With no artist, the leading " " turns into "_", giving "_Live_Set".
    String coverArtistAlbumName2 = albumArtDir2 + combinedName2.replaceAll("\\s+", "_");

    // List of possible file paths
    List<String> extensionSearch = ArrayUtils.toList(
        NameUtils.joinPath(coverArtistAlbumName1, ".png"),
        NameUtils.joinPath(coverArtistAlbumName1, ".jpg"),
        NameUtils.joinPath(coverArtistAlbumName2, ".png"),
        NameUtils.joinPath(coverArtistAlbumName2, ".jpg")
    );

    // Find first existing file path
    String coverPath = null;
    // The candidates are checked in order: first form .png, first form .jpg, second form .png,
    // second form .jpg. The loop stops at the first hit, so a .png shadows a .jpg with the same
    // base name.
    for (String path : extensionSearch) {
      if (new File(path).exists()) {
        coverPath = path;
        break;
      }
    }

    // Return the album art object if found
    if (coverPath != null) {
      // The key is the path, "|" and the modification time in milliseconds.
      lastModified = new Date(new File(coverPath).lastModified());
      String key = coverPath + "|" + lastModified.getTime();
      Resources res = AppContext.resources;
      String source = "";
      if (res != null) {
        String string = res.getString(R.string.source_cache);
        if (string != null) {
          source = string;
        }
      }
      AlbumArt artItem = new AlbumArt(key, source);
      return AppUtils.wrapInList(artItem);
    } else {
      return EmptyList.INSTANCE;
    }
  }
}
