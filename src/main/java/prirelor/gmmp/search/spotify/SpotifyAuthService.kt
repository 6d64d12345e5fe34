/*
 * Retrofit posts a form-encoded token request; callers pass the Authorization header, and
 * grant_type defaults to client_credentials.
 */
package prirelor.gmmp.search.spotify

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Header
import retrofit2.http.POST

interface SpotifyAuthService {

    @FormUrlEncoded
    @POST("/api/token")
    fun authorize(@Header("Authorization") authorization: String,
                  @Field("grant_type") grantType: String = "client_credentials"): Call<SpotifyAuth>

}
