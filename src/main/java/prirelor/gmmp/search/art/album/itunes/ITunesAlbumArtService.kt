package prirelor.gmmp.search.art.album.itunes

import app.annotations2.d_2
import zb.f_2
import zb.t_2

interface ITunesAlbumArtService {

    /**
     * The term is marked encoded, so the '+' joins pass through as given. The entity defaults to
     * album.
     */
    @f_2("/search")
    fun search(@t_2(value = "term", encoded = true) search: String,
               @t_2("entity") entity: String = "album"): d_2<ITunesAlbumArtResponse>

}
