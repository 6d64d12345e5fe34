/*
 * Declares the Retrofit calls for MusicBrainz release-group and artist searches. Each sends the
 * query unencoded plus fmt=json by default and returns a Call that the caller must execute.
 */
package prirelor.gmmp.search.musicbrainz

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Query

interface MusicBrainzService {

    @Headers("User-Agent: MusicBrainzRetrofitService")
    @GET("/ws/2/release-group")
    fun searchAlbum(
        @Query("query", encoded = true) query: String,
        @Query("fmt") fmt: String = "json"
    ):
            Call<MusicBrainzAlbumResponse>

    @Headers("User-Agent: MusicBrainzRetrofitService")
    @GET("/ws/2/artist")
    fun searchArtist(
        @Query("query", encoded = true) query: String,
        @Query("fmt") fmt: String = "json"
    ):
            Call<MusicBrainzArtistResponse>
}
