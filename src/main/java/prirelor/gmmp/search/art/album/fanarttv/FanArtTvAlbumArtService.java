package prirelor.gmmp.search.art.album.fanarttv;

import app.annotations2.d_2;

import zb.f_2;
import zb.s_2;

/**
 * The MusicBrainz album id fills the {mbid} path segment of the request.
 */
public interface FanArtTvAlbumArtService {
    @f_2("/v3/music/albums/{mbid}?api_key=YOUR_FANART_TV_API_KEY")
    d_2<FanArtTvAlbumArtResponse> search(@s_2("mbid") String mbid);
}
