/*
 * Loads the podcasts off the main thread at each start and shows one row per podcast. loadPodcasts
 * groups the podcast-folder tracks by parent folder, showPodcasts keeps the result in podcasts and
 * fills the view on the main thread, and onRowClicked reads that same list by position to queue a
 * podcast's episodes. A failed load empties podcasts and shows the error text instead.
 */
package app.podcast

import android.content.Context
import android.os.Bundle
import androidx.lifecycle.LifecycleOwner
import app.audiobook.TitledListActions
import app.audiobook.TitledListView
import app.event.QueueActionEvent
import app.media.Playable
import app.media.Podcast
import app.media.Track2
import app.query.AlbumColumn
import app.query.ArtistSearchColumn
import app.query.TrackColumn
import app.ui.base.BasePresenter
import app.ui.base.PresenterViewModel
import app.util.getPodcastFolderItems
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import prirelor.gmmp.R
import prirelor.gmmp.data.database.GMDatabase
import java.io.File

/**
 * The podcasts: the tracks of the podcast folders (the "podcast_paths" setting, else the default
 * podcast rules) grouped by folder, one podcast per folder, its episodes newest first.
 */
class PodcastListPresenter(context: Context, @Suppress("UNUSED_PARAMETER") args: Bundle) :
    BasePresenter<TitledListView>(context), TitledListActions {

    /**
     * Same order as the rows shown, so a row position indexes it directly.
     */
    @JvmField
    var podcasts: List<Pair<Podcast, List<Track2>>> = emptyList()

    private var loading: Disposable? = null

    override val layoutResId: Int
        get() = R.layout.titled_list

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        // Drops a load still running from an earlier start, so only the newest result arrives.
        loading?.dispose()
        loading = Single.fromCallable { loadPodcasts() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ showPodcasts(it) }, { podcasts = emptyList(); view?.showRows(emptyList(), it.localizedMessage ?: it.toString()) })
    }

    override fun onDestroy(owner: LifecycleOwner) {
        // No load result is delivered once the screen is destroyed.
        loading?.dispose()
        super.onDestroy(owner)
    }

    private fun loadPodcasts(): List<Pair<Podcast, List<Track2>>> {
        // The episodes with what the rows and their order read: title, author, podcast name and date.
        val columns = listOf(TrackColumn.NAME, ArtistSearchColumn.ARTIST, AlbumColumn.ALBUM, TrackColumn.DATE_UPDATED)
        val tracks = GMDatabase.getInstance(context).trackDao().getTrackIds(getPodcastFolderItems().buildQuery(columns))
        // groupBy keeps the order in which folders first appear, and mapIndexed numbers the
        // podcasts in that order before they are sorted newest first: folders A then B give ids 0
        // and 1, and B is listed first if its newest episode is later.
        return tracks.groupBy { File(it.filePath).parent ?: "" }.entries
            .mapIndexed { index, (folder, folderTracks) ->
                val episodes = folderTracks.sortedByDescending { it.dateModified }
                // Each group holds at least one track, so first() cannot throw; it is the newest
                // episode.
                val first = episodes.first()
                val podcast = Podcast(index.toLong()).apply {
                    name = first.album.ifBlank { File(folder).name }
                    author = first.artist.ifBlank { null }
                    releaseDate = first.dateModified
                }
                Pair(podcast, episodes)
            }
            .sortedByDescending { it.first.releaseDate }
    }

    private fun showPodcasts(podcasts: List<Pair<Podcast, List<Track2>>>) {
        this.podcasts = podcasts
        val rows = podcasts.map { (podcast, episodes) ->
            Pair(podcast.name, context.getString(R.string.podcast_episodes, podcast.author ?: "", episodes.size))
        }
        view?.showRows(rows, context.getString(R.string.no_podcast_folders_selected_description))
    }

    override fun onRowClicked(position: Int) {
        // Out-of-range positions do nothing.
        val episodes = podcasts.getOrNull(position)?.second ?: return
        EventBus.getDefault().post(QueueActionEvent(4, 0, episodes as List<Playable>))
    }

    class Factory : PresenterViewModel<PodcastListPresenter>()
}
