/*
 * Gson fills this from the token endpoint's access_token and expires_in fields.
 */
package prirelor.gmmp.search.spotify

import com.google.gson.annotations.SerializedName

data class SpotifyAuth(
        @SerializedName("access_token") val token: String,
        @SerializedName("expires_in") val expires: Long)
