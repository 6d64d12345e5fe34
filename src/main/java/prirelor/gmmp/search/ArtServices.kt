package prirelor.gmmp.search

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import settings.AppPreferences

/**
 * The web services the art and artist-image searches call. Each one's base address is a setting
 * (artServices_<service>Address), so the searches can be pointed at another server than the
 * public service (the local stand-in server of the tests, for instance); unset, it is the
 * service's public address.
 */
object ArtServices {
    const val MUSICBRAINZ = "musicbrainz"
    const val COVER_ART_ARCHIVE = "coverArtArchive"
    const val ITUNES = "itunes"
    const val FANART_TV = "fanartTv"
    const val DISCOGS = "discogs"
    const val SPOTIFY_ACCOUNTS = "spotifyAccounts"
    const val SPOTIFY_API = "spotifyApi"

    private val defaults = mapOf(
        MUSICBRAINZ to "https://musicbrainz.org/",
        COVER_ART_ARCHIVE to "https://coverartarchive.org/",
        ITUNES to "https://itunes.apple.com/",
        FANART_TV to "https://webservice.fanart.tv/",
        DISCOGS to "https://api.discogs.com/",
        SPOTIFY_ACCOUNTS to "https://accounts.spotify.com/",
        SPOTIFY_API to "https://api.spotify.com/"
    )

    /** The setting that holds the service's base address. */
    @JvmStatic
    fun settingKey(service: String): String = "artServices_${service}Address"

    /** A key or secret a service is called with (artServices_<name>); empty when none is set. */
    @JvmStatic
    fun credential(name: String): String =
        AppPreferences.getSharedPreferences().getString("artServices_$name", "") ?: ""

    /** The service's base address (ending in "/"). */
    @JvmStatic
    fun baseAddress(service: String): String {
        val address = AppPreferences.getSharedPreferences().getString(settingKey(service), null)
            ?.takeIf { it.isNotBlank() } ?: defaults[service] ?: ""
        return if (address.endsWith("/")) address else "$address/"
    }

    /** A Retrofit client for the service at its current base address, reading JSON. */
    @JvmStatic
    fun retrofit(service: String): Retrofit = Retrofit.Builder()
        .baseUrl(baseAddress(service))
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    /** The service interface, bound to the service's base address. */
    @JvmStatic
    fun <T> create(service: String, type: Class<T>): T = retrofit(service).create(type)
}
