package prirelor.gmmp.search.spotify

import app.annotations2.d_2
import zb.c_2
import zb.e_2
import zb.i
import zb.o_2

interface SpotifyAuthService {

    /**
     * Callers usually pass only authorization; grantType defaults to client_credentials.
     */
    @e_2
    @o_2("/api/token")
    fun authorize(@i("Authorization") authorization: String,
                  @c_2("grant_type") grantType: String = "client_credentials"): d_2<SpotifyAuth>

}
