package prirelor.gmmp.search.art.artist.discogs;

import app.annotations2.d_2;

import zb.f_2;
import zb.t_2;

public interface DiscogsArtistArtService {
    @f_2("/database/search?type=artist")
    d_2<DiscogsArtistArtResponse> search(@t_2(value = "q", encoded = true) String query, @t_2("key") String key, @t_2("secret") String secret);
}
