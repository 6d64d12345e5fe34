package app.audiobook

import android.content.Context
import android.os.Bundle
import android.text.format.DateUtils
import androidx.lifecycle.LifecycleOwner
import app.coroutine.MediaUtils
import app.event.QueueActionEvent
import app.media.Playable
import app.media.Track2
import app.query.TrackColumn
import app.ui.base.BasePresenter
import app.ui.base.PresenterViewModel
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import prirelor.gmmp.R
import prirelor.gmmp.data.database.GMDatabase
import java.io.File

/**
 * The audiobooks: the tracks of the audiobook folders (the "audiobook_paths" setting, else the
 * default audiobook rules) grouped by folder, one book per folder. A book resumes at its track
 * bookmarked last; the player then seeks to that track's bookmark.
 */
class AudiobookListPresenter(context: Context, @Suppress("UNUSED_PARAMETER") args: Bundle) :
    BasePresenter<TitledListView>(context), TitledListActions {

    /** One book: its folder, its tracks in play order and the track to resume at. */
    class Book(@JvmField val folder: String, @JvmField val tracks: List<Track2>, @JvmField val resumeIndex: Int, @JvmField val resumePosition: Int)

    @JvmField
    var books: List<Book> = emptyList()

    private var loading: Disposable? = null

    override val layoutResId: Int
        get() = R.layout.titled_list

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        // Reloaded on every start, so bookmarks written while playing show up on return.
        loading?.dispose()
        loading = Single.fromCallable { loadBooks() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ showBooks(it) }, { books = emptyList(); view?.showRows(emptyList(), it.localizedMessage ?: it.toString()) })
    }

    override fun onDestroy(owner: LifecycleOwner) {
        loading?.dispose()
        super.onDestroy(owner)
    }

    private fun loadBooks(): List<Book> {
        val database = GMDatabase.getInstance(context)
        // The chapters with what the rows and their order read: title and track number.
        val tracks = database.trackDao().getTrackIds(MediaUtils.audiobookPlaylist().buildQuery(listOf(TrackColumn.NAME, TrackColumn.NUMBER)))
        val bookmarks = database.getTrackDao()
        return tracks.groupBy { File(it.filePath).parent ?: "" }
            .map { (folder, folderTracks) ->
                val ordered = folderTracks.sortedWith(compareBy<Track2>({ it.trackNo }, { it.filePath }))
                var resumeIndex = 0
                var resumePosition = 0
                var lastTime = Long.MIN_VALUE
                ordered.forEachIndexed { index, track ->
                    val bookmark = bookmarks.getBookmark(track.id)
                    if (bookmark != null && bookmark.timestamp > lastTime) {
                        lastTime = bookmark.timestamp
                        resumeIndex = index
                        resumePosition = bookmark.retryCount
                    }
                }
                Book(folder, ordered, resumeIndex, resumePosition)
            }
            .sortedBy { File(it.folder).name.lowercase() }
    }

    private fun showBooks(books: List<Book>) {
        this.books = books
        val rows = books.map { book ->
            val subtitle = if (book.resumeIndex > 0 || book.resumePosition > 0) {
                context.getString(R.string.audiobook_resume, book.tracks[book.resumeIndex].name,
                    DateUtils.formatElapsedTime(book.resumePosition / 1000L))
            } else {
                context.getString(R.string.audiobook_tracks, book.tracks.size)
            }
            Pair(File(book.folder).name, subtitle)
        }
        view?.showRows(rows, context.getString(R.string.no_audiobook_folders_selected_description))
    }

    override fun onRowClicked(position: Int) {
        val book = books.getOrNull(position) ?: return
        EventBus.getDefault().post(QueueActionEvent(4, book.resumeIndex, book.tracks as List<Playable>))
    }

    class Factory : PresenterViewModel<AudiobookListPresenter>()
}
