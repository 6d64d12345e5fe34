/*
 * Searches Spotify for an album by artist and name, then turns the first match's images into
 * AlbumArt entries.
 */
package prirelor.gmmp.search.art.album.spotify

import albumart.search.AlbumArtSearch
import android.content.Context
import app.helpers.LogTagged
import app.helpers.isAvailable
import app.media.AlbumArt
import app.spotify.auth.SpotifyAuthManager
import app.util.AppUtils

class SpotifyAlbumArtSearch(private val context: Context) : AlbumArtSearch(), LogTagged {
  private val service = SpotifyAuthManager.apiClient.create(SpotifyAlbumArtService::class.java)

  override fun isAvailable() = context.isAvailable

  override fun searchAlbum(artist: String, album: String): List<AlbumArt> {
    return try {
      val response = service.search("album:$album artist:$artist").execute().body()
      // Only the first album counts, and each size becomes width x height, such as 640x640; a null
      // body gives an empty list.
      response?.albums?.items?.firstOrNull()?.images?.map { AlbumArt(it.url, "${it.width}x${it.height}") } ?: emptyList()
    }
    catch (e: Exception) {
      // Errors are logged and return an empty list.
      AppUtils.logError(this, e.message, e)
      emptyList()
    }
  }
}
