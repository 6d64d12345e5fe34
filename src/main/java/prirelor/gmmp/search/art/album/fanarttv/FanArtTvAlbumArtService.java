package prirelor.gmmp.search.art.album.fanarttv;

import retrofit2.Call;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The MusicBrainz album id fills the {mbid} path segment of the request.
 */
public interface FanArtTvAlbumArtService {
    @GET("/v3/music/albums/{mbid}")
    Call<FanArtTvAlbumArtResponse> search(@Path("mbid") String mbid, @Query("api_key") String apiKey);
}
