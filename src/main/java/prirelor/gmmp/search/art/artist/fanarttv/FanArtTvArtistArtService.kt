/*
 * Declares the fanart.tv music endpoint, keyed by an artist id in the path.
 */
package prirelor.gmmp.search.art.artist.fanarttv

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Talks to third-party provider fanart.tv.
 */
interface FanArtTvArtistArtService {

	/**
	 * Passing clientKey as null drops that query parameter from the request.
	 */
	@GET("/v3/music/{mbid}")
	fun search(@Path("mbid") artistId: String, @Query("api_key") apiKey: String, @Query("client_key") clientKey: String? = null): Call<FanArtTvArtistArtResponse>
}
