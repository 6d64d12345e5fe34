/*
 * Declares the Retrofit GET /search call; term is sent pre-encoded, and entity defaults to album.
 */
package prirelor.gmmp.search.art.album.itunes

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface ITunesAlbumArtService {

    @GET("/search")
    fun search(@Query(value = "term", encoded = true) search: String,
               @Query("entity") entity: String = "album"): Call<ITunesAlbumArtResponse>

}
