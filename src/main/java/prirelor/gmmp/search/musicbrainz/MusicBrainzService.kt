package prirelor.gmmp.search.musicbrainz

import app.annotations2.d_2
import zb.f_2
import zb.k_2
import zb.t_2

/**
 * Both calls default fmt to json, matching the response classes these calls parse.
 */
interface MusicBrainzService {

    /**
     * Every request carries this fixed User-Agent line.
     */
    @k_2("User-Agent: MusicBrainzRetrofitService")
    @f_2("/ws/2/release-group")
    fun searchAlbum(
        @t_2("query", encoded = true) query: String,
        @t_2("fmt") fmt: String = "json"
    ):
            d_2<MusicBrainzAlbumResponse>

    @k_2("User-Agent: MusicBrainzRetrofitService")
    @f_2("/ws/2/artist")
    fun searchArtist(
        @t_2("query", encoded = true) query: String,
        @t_2("fmt") fmt: String = "json"
    ):
            d_2<MusicBrainzArtistResponse>
}
