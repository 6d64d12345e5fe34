/*
 * Provides shared steps for background workers that find missing cover images for albums and
 * artists. Subclasses pick candidates with getAlbumsNeedingArt or getArtistsNeedingArt, then pass
 * each one, together with a searcher, to searchAlbumArt or searchArtistArt. Those methods take the
 * searcher's first result and download web images into the album or artist art directory through
 * an ArtSaver. They then write the resulting location back through the matching DAO. The
 * networkAllowed and searchInternet flags are read once when the worker is built and are left for
 * subclasses to check before searching.
 */
package prirelor.gmmp.work.art

import albumart.search.AggregateAlbumArtSearch
import app.actions.ResourceUtils
import app.artistsearch.ArtistArtSearch
import app.coroutine.MediaUtils
import app.event.ConnectionHolder
import app.helpers.LogTagged
import app.helpers.TextUtils2
import app.media.Release
import settings.AppPreferences
import app.query.AlbumArtistAliases
import app.query.AlbumColumn
import app.query.ArtistSearchColumn
import query.NoJoins
import query.QueryBuilder
import query.QueryParams
import query.QueryWhereClause
import query.QueryWhereGroup
import app.storage.MediaPaths
import app.storage.StorageLocation
import app.util.AppUtils
import art.ArtSaver
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import androidx.work.Worker
import androidx.work.WorkerParameters
import data.model.Album
import data.model.Track
import prirelor.gmmp.data.database.GMDatabase
import java.io.File
import java.util.Date
import java.util.Locale
import org.greenrobot.eventbus.EventBus

abstract class FindArtWorker(
    context: Context,
    params: WorkerParameters
) : Worker(context, params), LogTagged {
    /** Database accessors */
    val albumDao = GMDatabase.getInstance(context).getCacheDao()
    val artistDao = GMDatabase.getInstance(context).getGenreDao()

    /** Art savers */
    val albumArtCache = ArtSaver(context, "${MediaPaths.pathFor(StorageLocation.ALBUMART)}")
    /**
     * Each saver writes into its own storage directory, and that path is resolved once when the
     * worker is constructed.
     */
    val artistArtCache = ArtSaver(context, "${MediaPaths.pathFor(StorageLocation.ARTISTART)}")

    /** Preferences and connectivity */
    @JvmField
    val networkAllowed = run {
        // The default is true, so when the preference was never set only unmetered connections
        // count.
        val unmeteredOnly = AppPreferences.sharedPreferences().getBoolean("art_unmeteredOnly", true)

        if (unmeteredOnly) {
            // Both branches get the same ConnectivityManager; the class-based lookup is used from
            // API 23 (M) on.
            val connMgr = if (ResourceUtils.isAtLeastSdk(Build.VERSION_CODES.M)) {
                applicationContext.getSystemService(ConnectivityManager::class.java)
            } else {
                applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            }

            // Check if any network is on wifi or unmetered, and has internet access
            connMgr.allNetworks.any { network ->
                val cap = connMgr.getNetworkCapabilities(network)
                // A network qualifies when it is Wi-Fi or flagged not metered, and it also has
                // internet capability. For example, a cellular link without NOT_METERED fails, so
                // if it is the only network the flag is false.
                cap != null && (cap.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || cap.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)) && cap.hasCapability(
                    NetworkCapabilities.NET_CAPABILITY_INTERNET)
            }
        } else {
            /** We don't care if this connection will cost us anything */
            true
        }
    }

    /** If we're even allowed to search the internet for images */
    @JvmField
    val searchInternet = AppPreferences.sharedPreferences().getBoolean("art_searchInternet", true)

    /**
     * Get albums that need artwork
     */
    fun getAlbumsNeedingArt(cacheTimestamp: Long): List<Release> {
        val columns = listOf(AlbumArtistAliases.getAliasedAlbumArtistField(), AlbumColumn.ALBUM, AlbumColumn.RATING,
            AlbumColumn.DATE_ADDED, AlbumColumn.ALBUM_SORT, AlbumColumn.ART)

        // Both conditions must hold: the album has no art and was added at or after
        // cacheTimestamp. An album that already has art is never returned, however recently it was
        // added.
        val conditions = MediaUtils.andOf(QueryWhereClause(AlbumColumn.ART, "IS NULL", null),
            MediaUtils.greaterOrEqualCondition(AlbumColumn.DATE_ADDED, cacheTimestamp))

        val params = QueryParams(columns, whereGroup = conditions)

        // blockingFirst waits only for the first emission, so the result is a one-off snapshot.
        // distinctBy keeps the first row for each id before the list is sorted by name.
        return albumDao
            .observeQuery(QueryBuilder.albumsQuery(params)).blockingFirst()
            .distinctBy { it.id }
            .sortedWith(AlbumTitleComparator())
    }

    /**
     * Get artists that need artwork
     */
    fun getArtistsNeedingArt(cacheTimestamp: Long): List<Track> {
        // The OR group matches artists with no art or with an art value starting with "ALB|". Rows
        // named Various Artists in any letter case are dropped, and only rows added at or after
        // cacheTimestamp, compared in milliseconds, are kept and then sorted by title.
        return artistDao
            .getArtistTracks(QueryBuilder.buildSimpleQuery("artists", QueryWhereGroup(listOf(QueryWhereClause(ArtistSearchColumn.ART, "IS NULL", null), MediaUtils.likeCondition(ArtistSearchColumn.ART, "ALB|%")), operator = "OR"), NoJoins.INSTANCE))
            .filter { !it.title.lowercase(Locale.getDefault()).equals("various artists") }
            .filter { it.dateAdded.time >= cacheTimestamp }
            .sortedWith(ArtistNameComparator())
    }

    /**
     * Returns true whenever the searcher yields any result, even if that result has no URL or
     * nothing was saved; it returns false only when the search comes back empty.
     */
    fun searchAlbumArt(album: Release, searcher: AggregateAlbumArtSearch) : Boolean {
        AppUtils.logDebug(this, "Searching for artwork for album: ${album.name}")

        searcher.searchAlbum(album).firstOrNull()?.let { query ->
            val art = query.url?.let {
                // A URL that does not start with http is taken as an existing location and stored
                // unchanged.
                if (it.startsWith("http")) {
                    // Art is a web image, download it
                    // ensure the albumart dir is created
                    app.util5.AppUtils.ensureDirectory(File("${MediaPaths.pathFor(StorageLocation.ALBUMART)}"))
                    // The .nomedia file keeps the Android media scanner from listing the art
                    // images; if it already exists, createNewFile just returns false.
                    File("${MediaPaths.pathFor(StorageLocation.ALBUMART)}", ".nomedia").createNewFile()

                    Date(0L)
                    // file name is built from the album artist and the album title
                    val albumArtistName = MediaUtils.normalizeAlbumName(album.artistName)
                    val albumName = MediaUtils.normalizeAlbumName(album.name)
                    // The key is the sanitized artist name, a hyphen, then the sanitized album
                    // name. With no artist name the key starts with the hyphen, for example "-"
                    // followed by the sanitized album title.
                    val albumKey = (if (albumArtistName != null) TextUtils2.sanitizeFileName(albumArtistName) else "") + "-" + TextUtils2.sanitizeFileName(albumName)

                    // download the image
                    albumArtCache.downloadArt(
                        it,
                        albumKey
                    )
                } else {
                    it
                }
            }

            // A null result from downloadArt leaves both the release and the database untouched.
            if (art != null) {
                // The in-memory release is updated too, so callers holding it see the new cover.
                album.coverUrl = art

                // A new Album row is built from the release. It keeps the id of the
                // release id.
                val updatedAlbum = Album(album.name, album.sortName, album.year, art, -1, album.releaseDate)
                updatedAlbum.id = album.id

                // update album in database
                albumDao.insertAll(listOf(updatedAlbum))

                // tell anyone who cares
                EventBus.getDefault().postSticky(ConnectionHolder(updatedAlbum))
            }

            return true
        }

        return false
    }

    /**
     * Works like searchAlbumArt, but for the artist behind a Track; the art location is written
     * into the Track's path field.
     */
    fun searchArtistArt(track: Track, searcher: ArtistArtSearch) : Boolean {
        val artist = track.toLibraryItem()

        AppUtils.logDebug(this, "Searching for artwork for artist: ${artist.name}")

        searcher.searchArtist(artist).firstOrNull()?.let { query ->
            val art = query.url?.let {
                if (it.startsWith("http")) {
                    // Art is a web image, download it
                    app.util5.AppUtils.ensureDirectory(File("${MediaPaths.pathFor(StorageLocation.ARTISTART)}"))
                    File("${MediaPaths.pathFor(StorageLocation.ARTISTART)}", ".nomedia").createNewFile()

                    Date(0L)
                    // download the image to the artistart directory
                    artistArtCache.downloadArt(
                        it,
                        TextUtils2.sanitizeFileName(MediaUtils.normalizeArtistName(artist.name))
                    )
                } else {
                    it
                }
            }

            // The database is updated only when a location was found and it differs from the
            // artist's description value. In every case where a result existed, the method returns
            // true.
            if (art != null && art != artist.description) {
                track.path = art

                // update artist in database
                artistDao.updateArtists(listOf(track))
            }

            return true
        }

        return false
    }
}
