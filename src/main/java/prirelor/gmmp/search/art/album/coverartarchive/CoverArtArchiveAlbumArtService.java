package prirelor.gmmp.search.art.album.coverartarchive;

import app.annotations2.d_2;

import zb.f_2;
import zb.s_2;

public interface CoverArtArchiveAlbumArtService
{
    /**
     * The path is relative to the Retrofit client's base URL, and mbid fills the placeholder.
     */
    @f_2("/release-group/{mbid}")
    d_2<CoverArtArchiveAlbumArtResponse> search(@s_2("mbid") String mbid);
}
