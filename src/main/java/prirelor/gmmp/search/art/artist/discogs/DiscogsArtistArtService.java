/*
 * Retrofit definition of the artist search: a GET with type=artist fixed in the path, a query sent
 * pre-encoded, plus key and secret.
 */
package prirelor.gmmp.search.art.artist.discogs;

import retrofit2.Call;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface DiscogsArtistArtService {
    @GET("/database/search?type=artist")
    Call<DiscogsArtistArtResponse> search(@Query(value = "q", encoded = true) String query, @Query("key") String key, @Query("secret") String secret);
}
