/*
 * Declares the Spotify search call that finds an artist and its images.
 */
package prirelor.gmmp.search.art.artist.spotify

import app.spotify.auth.SpotifyAuthManager
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

/**
 * Talks to spotify.
 */
interface SpotifyArtistArtService {
	/**
	 * Query values are sent unescaped, so callers must pass them already URL-encoded. When auth is
	 * omitted, the default header reads the current access token on each call.
	 */
	@GET("/v1/search")
	fun search(@Query("q", encoded = true) query: String, @Query("type", encoded = true) type: String = "artist", @Header("Authorization") auth: String = "Bearer ${SpotifyAuthManager.accessToken}"): Call<SpotifyArtistArtResponse>
}
