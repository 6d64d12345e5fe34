/*
 * Retrofit interface for the Spotify search endpoint.
 */
package prirelor.gmmp.search.art.album.spotify

import app.spotify.auth.SpotifyAuthManager
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

interface SpotifyAlbumArtService {
  /**
   * The type defaults to album, and the header reads the current access token on each call;
   * encoded=true leaves values unescaped.
   */
  @GET("/v1/search")
  fun search(@Query(value = "q", encoded = true) query: String,
             @Query(value = "type", encoded = true) type: String = "album",
             @Header("Authorization") authorization: String =
                 "Bearer ${SpotifyAuthManager.accessToken}"): Call<SpotifyAlbumArtResponse>
}
