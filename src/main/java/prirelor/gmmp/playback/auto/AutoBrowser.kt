package prirelor.gmmp.playback.auto

import android.content.Context
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import androidx.media.MediaBrowserServiceCompat
import app.playback.LifecycleCallbacks
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.PublishSubject

/**
 * Answers the media browser clients of the music service (Android Auto and the like): the service
 * queues each children or search request here, detached, and the answer is sent off the main
 * thread while the service runs.
 *
 * The library tree itself (artists, albums, recent ...) is not built here yet: every request is
 * answered with an empty list, so clients see an empty library rather than waiting forever.
 */
class AutoBrowser : LifecycleCallbacks {
    val childrenRequests: PublishSubject<Pair<String, MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>>>> =
        PublishSubject.create()

    val searchRequests: PublishSubject<Triple<String, Bundle?, MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>>>> =
        PublishSubject.create()

    private val subscriptions = CompositeDisposable()

    override fun onCreate(context: Context) {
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

    @Suppress("UNUSED_PARAMETER")
    fun children(parentId: String): List<MediaBrowserCompat.MediaItem> = emptyList()

    @Suppress("UNUSED_PARAMETER")
    fun search(query: String): List<MediaBrowserCompat.MediaItem> = emptyList()
}
