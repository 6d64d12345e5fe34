/*
 * Retrofit interface whose single call fetches the image list for a MusicBrainz release-group id.
 */
package prirelor.gmmp.search.art.album.coverartarchive;

import retrofit2.Call;

import retrofit2.http.GET;
import retrofit2.http.Path;

public interface CoverArtArchiveAlbumArtService
{
    @GET("/release-group/{mbid}")
    Call<CoverArtArchiveAlbumArtResponse> search(@Path("mbid") String mbid);
}
