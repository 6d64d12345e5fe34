package prirelor.gmmp.playback.auto

import android.content.Context
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaDescriptionCompat
import androidx.media.MediaBrowserServiceCompat
import app.auto.browse.LibraryQueries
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
 * albums ("gmmp.library.browse.albums:"), each album ("gmmp.library.browse.albums:album_id=N") lists its
 * tracks ("gmmp.command.play.track:album_id=N:song_id=M"), the suggested root lists the albums and the
 * recent root the track now playing ("gmmp.recent"). A search matches album and track titles (a track
 * found plays as "gmmp.command.play.track:song_id=M"). An
 * unknown id is answered with an empty list.
 */
class AutoBrowser : LifecycleCallbacks {
    val childrenRequests: PublishSubject<Pair<String, MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>>>> =
        PublishSubject.create()

    val searchRequests: PublishSubject<Triple<String, Bundle?, MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>>>> =
        PublishSubject.create()

    private val subscriptions = CompositeDisposable()

    private var context: Context? = null

    override fun onCreate(context: Context) {
        this.context = context
    }

    override fun onStart(context: Context) {
        subscriptions.add(childrenRequests.observeOn(Schedulers.io()).subscribe { (parentId, result) ->
            result.sendResult(children(parentId))
        })
        subscriptions.add(searchRequests.observeOn(Schedulers.io()).subscribe { (query, _, result) ->
            result.sendResult(search(query))
        })
    }

    override fun onStop2(context: Context) {
        subscriptions.clear()
    }

    override fun onDestroy(context: Context) {
        subscriptions.dispose()
    }

    fun children(parentId: String): List<MediaBrowserCompat.MediaItem> {
        val context = context ?: return emptyList()
        val (command, rest) = LibraryQueries.splitFirstAndRest(parentId)
        return when (command) {
            "gmmp.browser.root" -> listOf(item("gmmp.library.browse.albums:", context.getString(R.string.albums), null, BROWSABLE))
            "gmmp.library.browse.top.albums" -> albums(context, null)
            "gmmp.recent" -> recent()
            "gmmp.library.browse.albums" -> {
                val albumId = rest.firstOrNull()?.let { MediaUtils.findLongValue(ArrayList<query.Projection>(LibraryQueries.parseFilters(it, emptyList())), AlbumColumn.ID) }
                if (albumId == null) albums(context, null) else albumTracks(context, albumId)
            }
            else -> emptyList()
        }
    }

    fun search(query: String): List<MediaBrowserCompat.MediaItem> {
        val context = context ?: return emptyList()
        if (query.isBlank()) return emptyList()
        val pattern = "%" + query.trim() + "%"
        val tracks = GMDatabase.getInstance(context).trackDao().observeTracks(
            QueryParams(listOf(TrackColumn.NAME), MediaUtils.andOf(QueryWhereClause(TrackColumn.NAME, "LIKE", pattern)),
                listOf(QueryOrderBy(TrackColumn.NAME, false)))).blockingFirst()
        return albums(context, QueryWhereClause(AlbumColumn.ALBUM, "LIKE", pattern)) +
            tracks.map { item("gmmp.command.play.track:" + TrackColumn.ID.fname + "=" + it.id, it.name, null, PLAYABLE) }
    }

    private fun albums(context: Context, where: QueryWhereClause?): List<MediaBrowserCompat.MediaItem> {
        val params = QueryParams(listOf(AlbumArtistAliases.getAliasedAlbumArtistField(), AlbumColumn.ALBUM),
            if (where == null) MediaUtils.andOf() else MediaUtils.andOf(where), listOf(QueryOrderBy(AlbumColumn.ALBUM, false)))
        return GMDatabase.getInstance(context).getCacheDao().observeQuery(QueryBuilder.albumsQuery(params)).blockingFirst()
            .distinctBy { it.id }
            .map { item(LibraryQueries.albumFilter(it.id.toString(), ""), it.name, it.artistName, BROWSABLE or PLAYABLE) }
    }

    private fun albumTracks(context: Context, albumId: Long): List<MediaBrowserCompat.MediaItem> =
        GMDatabase.getInstance(context).trackDao().observeTracksByAlbum(albumId).blockingFirst()
            .map { item(trackId(albumId, it.id), it.name, null, PLAYABLE) }

    private fun recent(): List<MediaBrowserCompat.MediaItem> {
        val track = EventBus.getDefault().getStickyEvent(CurrentTrackEvent::class.java)?.currentTrack
        if (track == null || track.id < 0) return emptyList()
        return listOf(item("gmmp.recent", track.name, track.artist, PLAYABLE))
    }

    private fun trackId(albumId: Long, trackId: Long): String =
        "gmmp.command.play.track:" + AlbumColumn.ID.fname + "=" + albumId + ":" + TrackColumn.ID.fname + "=" + trackId

    private fun item(mediaId: String, title: String, subtitle: String?, flags: Int) =
        MediaBrowserCompat.MediaItem(MediaDescriptionCompat.Builder().setMediaId(mediaId).setTitle(title).setSubtitle(subtitle).build(), flags)

    private companion object {
        const val BROWSABLE = MediaBrowserCompat.MediaItem.FLAG_BROWSABLE
        const val PLAYABLE = MediaBrowserCompat.MediaItem.FLAG_PLAYABLE
    }
}
