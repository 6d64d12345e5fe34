/*
 * Answers browse and search requests by running blocking database queries and turning each row
 * into a media item whose id encodes where it leads. onCreate keeps the context, and onStart
 * subscribes to the two request subjects on the IO scheduler. onStop clears those subscriptions
 * and onDestroy disposes them. Requests are answered only while subscribed, because a
 * PublishSubject passes items only to current subscribers. children splits the parent id into a
 * command and a filter, and node uses that filter to decide between listing a node's entries and
 * opening one. The entry ids it builds extend the filter, so each level narrows the next query.
 */
package prirelor.gmmp.playback.auto

import android.content.Context
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaDescriptionCompat
import androidx.media.MediaBrowserServiceCompat
import app.auto.browse.BrowseFields
import app.auto.browse.LibraryQueries
import app.files.FileEntry
import app.folders.StorageConstants
import app.query.ArtistColumn
import app.query.ArtistSearchColumn
import app.query.ComposerColumn
import app.files.SplFileScanner
import app.smartplaylist.SmartPlaylist
import app.storage.MediaPaths
import app.storage.StorageLocation
import query.QueryGroupBy
import app.query.GenreColumn
import app.query.PlaylistFileColumn
import java.io.File
import app.coroutine.MediaUtils
import app.event.CurrentTrackEvent
import app.playback.LifecycleCallbacks
import app.query.AlbumArtistAliases
import app.query.AlbumColumn
import app.query.TrackColumn
import org.greenrobot.eventbus.EventBus
import prirelor.gmmp.R
import prirelor.gmmp.data.database.GMDatabase
import query.QueryBuilder
import query.QueryOrderBy
import query.QueryParams
import query.QueryWhereClause
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.PublishSubject

/**
 * Answers the media browser clients of the music service (Android Auto and the like): the service
 * queues each children or search request here, detached, and the answer is sent off the main
 * thread while the service runs.
 *
 * The tree uses the media ids the session's play-from-media-id understands: the root offers the
 * albums ("gmmp.library.browse.albums:"), the artists, genres, folders, playlists, album artists, composers,
 * years and smart playlists (below), each album ("gmmp.library.browse.albums:album_id=N") lists its
 * tracks ("gmmp.command.play.track:album_id=N:song_id=M"), the suggested root lists the albums and the
 * recent root the track now playing ("gmmp.recent"). A search matches the names of artists, album
 * artists, albums, genres, composers, years, playlists and tracks (each found as the browse tree
 * shows it; a track found plays as "gmmp.command.play.track:song_id=M"). An
 * unknown id is answered with an empty list.
 */
class AutoBrowser : LifecycleCallbacks {
    /**
     * The service pushes each children request as (parentId, result), and onStart's subscription
     * answers it on an IO thread.
     */
    val childrenRequests: PublishSubject<Pair<String, MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>>>> =
        PublishSubject.create()

    /**
     * Search requests carry (query, extras, result), and the extras are not read.
     */
    val searchRequests: PublishSubject<Triple<String, Bundle?, MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>>>> =
        PublishSubject.create()

    private val subscriptions = CompositeDisposable()

    /**
     * Set in onCreate. Until then, children and search answer with an empty list.
     */
    private var context: Context? = null

    override fun onCreate(context: Context) {
        this.context = context
    }

    override fun onStart(context: Context) {
        // Any exception while building the list becomes an empty list, so sendResult is still
        // called once, from the IO thread.
        subscriptions.add(childrenRequests.observeOn(Schedulers.io()).subscribe { (parentId, result) ->
            result.sendResult(try { children(parentId) } catch (e: Exception) { emptyList() })
        })
        // Searches are answered the same way, and a failing query gives an empty list.
        subscriptions.add(searchRequests.observeOn(Schedulers.io()).subscribe { (query, _, result) ->
            result.sendResult(try { search(query) } catch (e: Exception) { emptyList() })
        })
    }

    override fun onStop(context: Context) {
        // clear disposes the current subscriptions but leaves the container usable, so a later
        // onStart can subscribe again.
        subscriptions.clear()
    }

    override fun onDestroy(context: Context) {
        // After dispose, anything added to the container is disposed at once, so requests go
        // unanswered after onDestroy.
        subscriptions.dispose()
    }

    fun children(parentId: String): List<MediaBrowserCompat.MediaItem> {
        val context = context ?: return emptyList()
        // command is matched against the ids without their trailing ':', and the first element of
        // rest is read as the filter.
        val (command, rest) = LibraryQueries.splitFirstAndRest(parentId)
        return when (command) {
            "gmmp.browser.root" -> listOf(item("gmmp.library.browse.albums:", context.getString(R.string.albums), null, BROWSABLE),
                item("gmmp.library.browse.artists:", context.getString(R.string.artists), null, BROWSABLE),
                item("gmmp.library.browse.genres:", context.getString(R.string.genres), null, BROWSABLE),
                item("gmmp.library.browse.folders:", context.getString(R.string.folders), null, BROWSABLE),
                item("gmmp.library.browse.playlist:", context.getString(R.string.playlists), null, BROWSABLE),
                item("gmmp.library.browse.albumartists:", context.getString(R.string.album_artists), null, BROWSABLE),
                item("gmmp.library.browse.composers:", context.getString(R.string.composers), null, BROWSABLE),
                item("gmmp.library.browse.years:", context.getString(R.string.years), null, BROWSABLE),
                item("gmmp.library.browse.smart:", context.getString(R.string.smart_playlists), null, BROWSABLE))
            "gmmp.library.browse.top.albums" -> albums(context, null)
            "gmmp.recent" -> recent()
            "gmmp.library.browse.albums" -> {
                // The album id is looked up among the filter's parsed projections. With no rest,
                // or a filter without the album id field, it is null and the whole album list is
                // shown, whereas "gmmp.library.browse.albums:album_id=12" opens album 12's tracks.
                val albumId = rest.firstOrNull()?.let { MediaUtils.findLongValue(ArrayList<query.Projection>(LibraryQueries.parseFilters(it, emptyList())), AlbumColumn.ID) }
                if (albumId == null) albums(context, null) else albumTracks(context, albumId)
            }
            "gmmp.library.browse.artists" -> node(context, rest, ArtistSearchColumn.ID, ::artists, ::artistAlbums)
            "gmmp.library.browse.albumartists" -> node(context, rest, ArtistColumn.ID, ::albumArtists, ::artistAlbums)
            "gmmp.library.browse.composers" -> node(context, rest, ComposerColumn.ID, ::composers, ::artistAlbums)
            "gmmp.library.browse.genres" -> node(context, rest, GenreColumn.ID, ::genres, ::filteredTracks)
            "gmmp.library.browse.years" -> node(context, rest, AlbumColumn.YEAR, ::years, ::filteredTracks)
            "gmmp.library.browse.smart" -> node(context, rest, PlaylistFileColumn.URI, ::smartPlaylists, ::filteredTracks)
            "gmmp.library.browse.folders" -> folder(context, rest.firstOrNull())
            "gmmp.library.browse.playlist" -> playlist(context, rest.firstOrNull())
            else -> emptyList()
        }
    }

    /**
     * Parses a filter string into a mutable list of projections for the MediaUtils lookups.
     */
    private fun filters(filter: String) = ArrayList<query.Projection>(LibraryQueries.parseFilters(filter, emptyList()))

    // A node lists its entries, or, once its id holds the entry's field, opens that entry.
    private fun node(context: Context, rest: List<String>, field: app.query.NamedField, list: (Context, String) -> List<MediaBrowserCompat.MediaItem>,
                     open: (Context, String) -> List<MediaBrowserCompat.MediaItem>): List<MediaBrowserCompat.MediaItem> {
        // A missing filter counts as empty, which lists the node's whole set.
        val filter = rest.firstOrNull().orEmpty()
        // For genres, "genre_id=5" holds GenreColumn.ID, so that genre's tracks are opened. An
        // empty filter holds no such field, so all genres are listed.
        return if (LibraryQueries.parseFilters(filter, emptyList()).any { it.field == field }) open(context, filter) else list(context, filter)
    }

    // The id of an entry below a node: the node's filter, then the entry's field and value.
    private fun entry(node: String, filter: String, field: app.query.NamedField, value: Any) = node + ":" + LibraryQueries.cleanQuery(filter) + field.fname + "=" + value

    // An artist ("gmmp.library.browse.artists:artist_id=N", the link the session's metadata gives),
    // an album artist ("gmmp.library.browse.albumartists:albumartist_id=N") or a composer
    // ("gmmp.library.browse.composers:composer_id=N") lists its albums, which lead on to their tracks.
    private fun artists(context: Context, filter: String, params: QueryParams = LibraryQueries.artistList(filter)): List<MediaBrowserCompat.MediaItem> =
        GMDatabase.getInstance(context).artistDao().observeAlbumArtists(QueryBuilder.artistsQuery(params, null)).blockingFirst()
            .map { item(LibraryQueries.artistFilter(it.id.toString(), filter), it.name, null, BROWSABLE or PLAYABLE) }

    /**
     * Shared by artists, album artists and composers. The whole filter narrows the album query,
     * and LibraryQueries.albumFilter builds each album's id from the album id and that same
     * filter.
     */
    private fun artistAlbums(context: Context, filter: String): List<MediaBrowserCompat.MediaItem> =
        GMDatabase.getInstance(context).getCacheDao().observeQuery(QueryBuilder.albumsQuery(LibraryQueries.albumList(filter))).blockingFirst()
            .map { item(LibraryQueries.albumFilter(it.id.toString(), filter), it.name, it.artistName, BROWSABLE or PLAYABLE) }

    /**
     * The default params come from LibraryQueries.zenneTra, and search passes its own LIKE params
     * instead. Each entry appends the aliased album artist id field and the row id to the current
     * filter.
     */
    private fun albumArtists(context: Context, filter: String, params: QueryParams = LibraryQueries.zenneTra(filter)): List<MediaBrowserCompat.MediaItem> =
        GMDatabase.getInstance(context).artistDao().observeAlbums(QueryBuilder.albumArtistsQuery(params)).blockingFirst()
            .map { item(entry("gmmp.library.browse.albumartists", filter, AlbumArtistAliases.aliasedAlbumArtistIdField, it.id), it.name, null, BROWSABLE or PLAYABLE) }

    /**
     * Each composer's id appends ComposerColumn.ID and the composer id to the filter, which node
     * then finds and opens.
     */
    private fun composers(context: Context, filter: String, params: QueryParams = LibraryQueries.composerList(filter)): List<MediaBrowserCompat.MediaItem> =
        GMDatabase.getInstance(context).composerDao().observeComposers(QueryBuilder.composersQuery(params)).blockingFirst()
            .map { item(entry("gmmp.library.browse.composers", filter, ComposerColumn.ID, it.id), it.name, null, BROWSABLE or PLAYABLE) }

    // A genre ("gmmp.library.browse.genres:genre_id=N"), a year ("gmmp.library.browse.years:album_year=Y")
    // or a smart playlist ("gmmp.library.browse.smart:playlist_file_uri=PATH") lists its tracks; one
    // played from there queues the node's track list (the play command keeps the filter).
    private fun genres(context: Context, filter: String, params: QueryParams = LibraryQueries.genreList(filter)): List<MediaBrowserCompat.MediaItem> =
        GMDatabase.getInstance(context).genreDao().observeGenres(QueryBuilder.genresQuery(params)).blockingFirst()
            .map { item(entry("gmmp.library.browse.genres", filter, GenreColumn.ID, it.id), it.name, null, BROWSABLE or PLAYABLE) }

    /**
     * Grouping by the year fields gives one row per year. Each year's entry uses AlbumColumn.YEAR,
     * the same field node checks for the years command.
     */
    private fun years(context: Context, filter: String, params: QueryParams = LibraryQueries.buildList(filter, BrowseFields.yearFields,
            listOf(QueryOrderBy(TrackColumn.YEAR, false)), QueryGroupBy(BrowseFields.yearFields))): List<MediaBrowserCompat.MediaItem> =
        GMDatabase.getInstance(context).yearDao().getYears(params).blockingFirst()
            .map { item(entry("gmmp.library.browse.years", filter, AlbumColumn.YEAR, it.year), it.year.toString(), null, BROWSABLE or PLAYABLE) }

    /**
     * Scans the smart playlists folder, loads each file and sorts by lower-cased name, so the
     * order ignores case. The filter is not read, and each entry's id carries the file's path
     * under PlaylistFileColumn.URI.
     */
    private fun smartPlaylists(context: Context, filter: String): List<MediaBrowserCompat.MediaItem> =
        SplFileScanner.apply(File(MediaPaths.pathFor(StorageLocation.SMART))).map { SmartPlaylist().apply { load(it) } }.sortedBy { it.name.lowercase() }
            .map { item("gmmp.library.browse.smart:" + PlaylistFileColumn.URI.fname + "=" + it.file!!.path, it.name, null, BROWSABLE or PLAYABLE) }

    /**
     * The play id puts the whole node filter before the track id. For example, track 9 under
     * "genre_id=5" gives "gmmp.command.play.track:genre_id=5:song_id=9".
     */
    private fun filteredTracks(context: Context, filter: String): List<MediaBrowserCompat.MediaItem> =
        GMDatabase.getInstance(context).trackDao().observeTracks(LibraryQueries.trackList(filter)).blockingFirst()
            .map { item("gmmp.command.play.track:" + filter + ":" + TrackColumn.ID.fname + "=" + it.id, it.name, null, PLAYABLE) }

    // A folder ("gmmp.library.browse.folders:track_uri=PATH", the library's folders without one)
    // lists its folders and files; a file plays as "gmmp.command.play.file:track_uri=PATH".
    private fun folder(context: Context, filter: String?): List<MediaBrowserCompat.MediaItem> {
        // Without a filter, or with no track_uri value in it, path is null and the storage root
        // folder is listed.
        val path = filter?.let { MediaUtils.findStringValue(filters(it), TrackColumn.URI) }
        return LibraryQueries.getFolderEntries(GMDatabase.getInstance(context), path?.let { File(it) } ?: StorageConstants.rootFolder, false).map {
            // Folders are both browsable and playable, and files are only playable.
            if (it.file.isDirectory) item("gmmp.library.browse.folders:" + TrackColumn.URI.fname + "=" + it.path, it.fileName, null, BROWSABLE or PLAYABLE)
            else item("gmmp.command.play.file:" + TrackColumn.URI.fname + "=" + it.path, it.fileName, null, PLAYABLE)
        }
    }

    // A playlist ("gmmp.library.browse.playlist:playlist_file_uri=PATH") lists its files; one
    // plays inside the playlist ("gmmp.command.play.file:track_uri=FILE:playlist_file_uri=PATH").
    private fun playlist(context: Context, filter: String?, where: QueryWhereClause? = null): List<MediaBrowserCompat.MediaItem> {
        // A null uri means the list of playlist files. search calls this with a null filter and a
        // where clause, so the same rows are narrowed by name.
        val uri = filter?.let { MediaUtils.findStringValue(filters(it), PlaylistFileColumn.URI) }
        if (uri == null) {
            // A where clause replaces the default list params while keeping the same fields and
            // the display-name order.
            val params = where?.let { QueryParams(BrowseFields.displayNameFields, MediaUtils.andOf(it), listOf(QueryOrderBy(PlaylistFileColumn.DISPLAY_NAME, false)))
            } ?: LibraryQueries.buildList(null, BrowseFields.displayNameFields, listOf(QueryOrderBy(PlaylistFileColumn.DISPLAY_NAME, false)), null)
            return GMDatabase.getInstance(context).playlistDao().observePlaylistFilesQuery(QueryBuilder.playlistFileQuery(params)).blockingFirst()
                .map { item("gmmp.library.browse.playlist:" + PlaylistFileColumn.URI.fname + "=" + it.description, it.name, null, BROWSABLE or PLAYABLE) }
        }
        // With a uri, the playlist file is read here on the calling IO thread, and each entry's
        // play id names both the file and the playlist.
        val playlist = media.playlist.Playlist(FileEntry(File(uri), null))
        playlist.loadPlaylist()
        return playlist.entries.map {
            item("gmmp.command.play.file:" + TrackColumn.URI.fname + "=" + it.path + ":" + PlaylistFileColumn.URI.fname + "=" + uri, it.fileName, null, PLAYABLE)
        }
    }

    fun search(query: String): List<MediaBrowserCompat.MediaItem> {
        val context = context ?: return emptyList()
        // A blank query returns nothing, rather than matching every name through "%%".
        if (query.isBlank()) return emptyList()
        // Example: " rock " is trimmed and becomes "%rock%", which matches any name containing
        // "rock".
        val pattern = "%" + query.trim() + "%"
        // Tracks are queried first but appended last.
        val tracks = GMDatabase.getInstance(context).trackDao().observeTracks(
            QueryParams(listOf(TrackColumn.NAME), MediaUtils.andOf(QueryWhereClause(TrackColumn.NAME, "LIKE", pattern)),
                listOf(QueryOrderBy(TrackColumn.NAME, false)))).blockingFirst()
        // The names the lists show: artists, album artists, albums, genres, composers, years and
        // playlists (as in the browse tree), then tracks.
        fun named(fields: List<app.query.NamedField>, field: app.query.NamedField) =
            QueryParams(fields, MediaUtils.andOf(QueryWhereClause(field, "LIKE", pattern)), listOf(QueryOrderBy(field, false)))
        // The groups are joined in a fixed order, and each group is ordered by its own field. The
        // empty filter means the entry ids carry no outer node's filter.
        return artists(context, "", named(BrowseFields.artistFields, ArtistSearchColumn.ARTIST)) +
            albumArtists(context, "", named(BrowseFields.albumArtistFields, AlbumArtistAliases.getAliasedAlbumArtistField())) +
            albums(context, QueryWhereClause(AlbumColumn.ALBUM, "LIKE", pattern)) +
            genres(context, "", named(BrowseFields.genreFields, GenreColumn.GENRE)) +
            composers(context, "", named(BrowseFields.composerFields, ComposerColumn.COMPOSER)) +
            years(context, "", QueryParams(BrowseFields.yearFields, MediaUtils.andOf(QueryWhereClause(TrackColumn.YEAR, "LIKE", pattern)),
                listOf(QueryOrderBy(TrackColumn.YEAR, false)), QueryGroupBy(BrowseFields.yearFields))) +
            playlist(context, null, QueryWhereClause(PlaylistFileColumn.DISPLAY_NAME, "LIKE", pattern)) +
            tracks.map { item("gmmp.command.play.track:" + TrackColumn.ID.fname + "=" + it.id, it.name, null, PLAYABLE) }
    }

    /**
     * A null where lists every album. distinctBy keeps the first row for each album id, so an
     * album appears once even if the query returns it more than once.
     */
    private fun albums(context: Context, where: QueryWhereClause?): List<MediaBrowserCompat.MediaItem> {
        val params = QueryParams(listOf(AlbumArtistAliases.getAliasedAlbumArtistField(), AlbumColumn.ALBUM),
            if (where == null) MediaUtils.andOf() else MediaUtils.andOf(where), listOf(QueryOrderBy(AlbumColumn.ALBUM, false)))
        return GMDatabase.getInstance(context).getCacheDao().observeQuery(QueryBuilder.albumsQuery(params)).blockingFirst()
            .distinctBy { it.id }
            .map { item(LibraryQueries.albumFilter(it.id.toString(), ""), it.name, it.artistName, BROWSABLE or PLAYABLE) }
    }

    /**
     * Each track's id names both album and track. For example, album 12 and track 34 give
     * "gmmp.command.play.track:album_id=12:song_id=34".
     */
    private fun albumTracks(context: Context, albumId: Long): List<MediaBrowserCompat.MediaItem> =
        GMDatabase.getInstance(context).trackDao().observeTracksByAlbum(albumId).blockingFirst()
            .map { item(trackId(albumId, it.id), it.name, null, PLAYABLE) }

    private fun recent(): List<MediaBrowserCompat.MediaItem> {
        // Reads the sticky current-track event, the last one posted, without subscribing. A
        // missing event, no track or a negative id gives an empty list.
        val track = EventBus.getDefault().getStickyEvent(CurrentTrackEvent::class.java)?.currentTrack
        if (track == null || track.id < 0) return emptyList()
        // The item's id is "gmmp.recent" itself, not the track's own id.
        return listOf(item("gmmp.recent", track.name, track.artist, PLAYABLE))
    }

    private fun trackId(albumId: Long, trackId: Long): String =
        "gmmp.command.play.track:" + AlbumColumn.ID.fname + "=" + albumId + ":" + TrackColumn.ID.fname + "=" + trackId

    /**
     * flags is BROWSABLE, PLAYABLE or both OR-ed together, as the callers pass.
     */
    private fun item(mediaId: String, title: String, subtitle: String?, flags: Int) =
        MediaBrowserCompat.MediaItem(MediaDescriptionCompat.Builder().setMediaId(mediaId).setTitle(title).setSubtitle(subtitle).build(), flags)

    private companion object {
        const val BROWSABLE = MediaBrowserCompat.MediaItem.FLAG_BROWSABLE
        const val PLAYABLE = MediaBrowserCompat.MediaItem.FLAG_PLAYABLE
    }
}
