package actions

import app.actions.FileEventRunnable
import app.event.PlayableFileEvent
import app.event.QueueActionEvent
import app.event.ResolveItemsEvent
import app.files.LocalFile
import app.media.Playable
import app.media3.MediaActions
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import prirelor.gmmp.ui.main.ShowNowPlayingEvent

// The steps MediaActions posts to the main thread: each hands its tracks to the music service
// with a queue action (0 play now, 1 play next, 2 enqueue, 4 play from an index, 5 shuffle ...)
// and then returns to the now playing screen when the user wants that.

/** Shows the now playing screen. */
class NowPlayingRunnable : Runnable {
    override fun run() {
        EventBus.getDefault().post(ShowNowPlayingEvent())
    }
}

/** The tracks of one library query (the first list it gives, read off the main thread). */
class ResultRunnable(private val result: Flowable<*>, private val action: Int, private val sortMode: Int) : Runnable {
    override fun run() {
        result.firstElement().subscribeOn(Schedulers.io()).subscribe { tracks ->
            @Suppress("UNCHECKED_CAST")
            EventBus.getDefault().post(QueueActionEvent(action, null, tracks as List<Playable>))
            MediaActions.returnToNowPlaying(action)
        }
    }
}

/** The tracks of several library queries, in order (see FileEventRunnable). */
class MediaListRunnable(private val list: ArrayList<*>, private val action: Int, private val sortMode: Int) : Runnable {
    override fun run() {
        Schedulers.io().scheduleDirect(FileEventRunnable(action, list))
    }
}

/** Files and folders to play; the service looks them up in the library. */
class QueueOrderRunnable(
    private val action: Int,
    private val sortMode: Int,
    private val items: List<LocalFile>,
    private val descending: Boolean
) : Runnable {
    override fun run() {
        EventBus.getDefault().post(PlayableFileEvent(action, ArrayList(items)))
        MediaActions.returnToNowPlaying(action)
    }
}

/** Library items to play, with the start index of action 4 as [extra]. */
class ItemsRunnable(private val items: List<LocalFile>, private val action: Int, private val extra: Int?) : Runnable {
    override fun run() {
        EventBus.getDefault().post(ResolveItemsEvent(action, items, extra))
        MediaActions.returnToNowPlaying(action)
    }
}
