/*
 * Keeps HTTP clients for the accounts and API services and caches an access token. A new token is
 * fetched through the accounts service when none is held or the stored expiry time has passed.
 * accessToken is the only code here that refreshes token and tokenExpiryMillis.
 */
package app.spotify.auth

import android.util.Base64
import prirelor.gmmp.search.spotify.SpotifyAuthService
import java.util.Calendar
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import prirelor.gmmp.search.ArtServices

object SpotifyAuthManager {
    val accountsClient = Retrofit.Builder()
            .baseUrl(ArtServices.baseAddress(ArtServices.SPOTIFY_ACCOUNTS))
            .addConverterFactory(GsonConverterFactory.create())
            .build()

    val apiClient = Retrofit.Builder()
            .baseUrl(ArtServices.baseAddress(ArtServices.SPOTIFY_API))
            .addConverterFactory(GsonConverterFactory.create())
            .build()

    var token: String? = null
    /**
     * Starts at load time; the first read still refreshes because token is null.
     */
    var tokenExpiryMillis = Calendar.getInstance().timeInMillis

    val accessToken: String?
        get() {
            // execute blocks the calling thread, and Android rejects network calls made on the
            // main thread.
            if (token == null || tokenExpiryMillis < Calendar.getInstance().timeInMillis) {
                val authService = accountsClient.create(SpotifyAuthService::class.java)

                // The client id and secret come from the settings (artServices_spotifyClientId/Secret).
                val keys = ArtServices.credential("spotifyClientId") + ":" + ArtServices.credential("spotifyClientSecret")
                // NO_WRAP keeps the Base64 value on one line, as an HTTP header requires.
                val authHeader = "Basic " + Base64.encodeToString(keys.toByteArray(), Base64.NO_WRAP)
                val call = authService.authorize(authHeader)
                val response = call.execute()

                val auth = response.body()
                // When the body is missing, the old token is returned unchanged, even if it is
                // null or expired.
                if (auth != null) {
                    token = auth.token
                    // One second is held back: expires of 3600 gives now plus 3,599,000 ms.
                    tokenExpiryMillis = Calendar.getInstance().timeInMillis + (auth.expires - 1L) * 1000L
                }
            }
            return token
        }

    const val ACCOUNTS_ENDPOINT = "https://accounts.spotify.com/"
    const val BASE_ENDPOINT = "https://api.spotify.com/"
}
