package prirelor.gmmp.search.spotify

import b4.b_2

/**
 * Maps the access_token and expires_in keys; expires is stored unconverted.
 */
data class SpotifyAuth(
        @b_2("access_token") val token: String,
        @b_2("expires_in") val expires: Long)
