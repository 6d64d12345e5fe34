/*
 * Resolves MusicBrainz ids for a release and for an episode's artist, checking the local database
 * cache first and asking the MusicBrainz web service only on a miss while the network is
 * available. Each public search method reads its DAO by the item's id and falls through to its
 * online method when no label is stored. The online method takes the first hit's id and writes it
 * back to the cache, so later calls for the same id skip the network. An exception thrown anywhere
 * in the public path is logged and turns into null.
 */
package prirelor.gmmp.search.musicbrainz

import android.content.Context
import app.records.IdLabelEntry
import app.records.IdLabelRecord
import prirelor.gmmp.data.database.GMDatabase
import app.helpers.LogTagged
import app.helpers.NetworkHelper
import prirelor.gmmp.util.Logger
import app.media.Episode
import app.media.Release
import prirelor.gmmp.search.ArtServices
import app.coroutine.MediaUtils.Companion.normalizeAlbumName
import app.coroutine.MediaUtils.Companion.normalizeArtistName
import app.util.AppUtils

class MusicBrainzSearch(private val context: Context) : LogTagged {
    private val albumMbidDao = GMDatabase.Builder.getInstance(context).getImageDao()

    private val artistMbidDao = GMDatabase.Builder.getInstance(context).getArtistDao()

    private fun isAvailable(): Boolean {
        return NetworkHelper.isAvailable(context)
    }

    private val service = ArtServices.create(ArtServices.MUSICBRAINZ, MusicBrainzService::class.java)

    /**
     * Yields the cached label when present, otherwise the online result, which is null when
     * offline, when nothing matches, or when an exception escapes.
     */
    fun searchAlbumId(release: Release): String? {
        return try {
            val mbid = albumMbidDao.getAlbumMbid(release.id)
            if (mbid?.label != null) {
                mbid.label
            } else {
                onlineSearchAlbum(release)
            }
        } catch (e: Exception) {
            AppUtils.logError(this, e.message, e)
            null
        }
    }

    private fun onlineSearchAlbum(release: Release): String? {
        AppUtils.logDebug(this, "onlineSearchAlbum")

        return if (isAvailable()) {
            // The Lucene-style query is sent with encoded=true, so Retrofit passes its characters
            // through without percent-encoding them.
            val query = "artist:${normalizeArtistName(release.artistName ?: "")} AND release-group:${normalizeAlbumName(release.name)}"
            // execute() blocks the calling thread; on the Android main thread it throws, which the
            // outer catch turns into null.
            val result = service.searchAlbum(query).execute()
            val entity = result.body()
            // body() is null for a non-successful response, and an empty result list gives null as
            // well, so nothing is cached.
            val mbid = entity?.albums?.firstOrNull()?.id
            mbid?.let {
                // a failed insert is only logged; the found id is still returned
                try {
                    albumMbidDao.insertAlbumMbid(IdLabelRecord(release.id, it))
                } catch (e: Throwable) {
                    Logger.log("safeRun", e.message, e)
                }
            }
            mbid
        } else {
            null
        }
    }

    /**
     * The cache is keyed by the episode's id, and the lookup uses the episode's name.
     */
    fun searchArtistId(episode: Episode): String? {
        return try {
            val artist = artistMbidDao.getArtistMbid(episode.id)
            if (artist?.label != null) {
                artist.label
            } else {
                onlineSearchArtist(episode)
            }
        } catch (e: Exception) {
            AppUtils.logError(this, e.message, e)
            null
        }
    }

    private fun onlineSearchArtist(episode: Episode): String? {
        return if (isAvailable()) {
            // Unlike the album query, the artist query is just the normalized name, with no field
            // prefix.
            val artist = normalizeArtistName(episode.name)
            val result = service.searchArtist(artist).execute()
            val entity = result.body()
            val mbid = entity?.artists?.firstOrNull()?.id
            mbid?.let {
                // a failed insert is only logged; the found id is still returned
                try {
                    artistMbidDao.insertArtistMbid(IdLabelEntry(episode.id, it))
                } catch (e: Throwable) {
                    Logger.log("safeRun", e.message, e)
                }
            }
            mbid
        } else {
            null
        }
    }

}
