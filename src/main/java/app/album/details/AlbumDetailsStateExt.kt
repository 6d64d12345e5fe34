package app.album.details

import album.AlbumDetails
import app.albums2.MergeableNode
import app.filter.FilterProvider
import app.filter.MediaFilter
import app.event.QueueActionEvent
import app.media.Playable
import app.media.Track2
import app.media3.MediaActions
import app.preferences.ViewModePreference
import app.sort.SortState
import app.widgets.ListItem
import com.frybits.rx.preferences.rx3.Rx3Preference
import io.reactivex.rxjava3.disposables.Disposable
import optional.Preference
import org.greenrobot.eventbus.EventBus

/*
 * The names the album details presenter (AlbumDetailsFragment2) reads its state
 * (AlbumDetailsPresenter) by.
 */

/**
 * The album filter the screen was opened with becomes the query root: the rules of its
 * SmartPlaylist are what [AlbumDetailsPresenter.filter] builds the track query from. A filter that
 * is not a MergeableNode leaves the root unset.
 */
fun AlbumDetailsPresenter.bindRepository(repository: MediaFilter) {
    (repository as? MergeableNode)?.let { FilterProvider.DefaultImpls.applyFilter(this, it) }
}

/** The filter the screen was opened with (playlist and tag editor requests start from it). */
val AlbumDetailsPresenter.baseFilter: MediaFilter
    get() = musicRepository

/** The loaded album with its tracks; null until the track stream has delivered. */
var AlbumDetailsPresenter.albumDetails: AlbumDetails?
    get() = albumData
    set(value) {
        albumData = value
    }

/** The subscription to the current track stream, disposed before a new one starts. */
var AlbumDetailsPresenter.tracksDisposable: Disposable?
    get() = scanner
    set(value) {
        scanner = value
    }

/** The view mode and grid size of the track list. */
val AlbumDetailsPresenter.layoutPreference: ViewModePreference
    get() = viewModeState

/** The item layouts of the track list (title line, subtitle line and header). */
var AlbumDetailsPresenter.layouts: List<ListItem>?
    get() = tracks
    set(value) {
        tracks = value
    }

/** The item layouts; throws while none are built. */
fun AlbumDetailsPresenter.itemFormats(): List<ListItem> = getTracks()

/** The stored custom metadata model of the track lines. */
val AlbumDetailsPresenter.metadataModel: Rx3Preference<String>
    get() = currentMetadataModel

/** The layout style (drawer or artwork header); a change redraws the track list. */
val AlbumDetailsPresenter.stateFlow: Preference<Int>
    get() = metadataLayoutPreference

/** Whether the artwork header shows; a change redraws the items. */
val AlbumDetailsPresenter.tracksState: Preference<Boolean>
    get() = provide()

/** The navigation style; a change redraws the track list. */
val AlbumDetailsPresenter.eventFlow: Rx3Preference<String>
    get() = navigationMode

/** The grid size setting of a view mode preference. */
fun ViewModePreference.gridOptions(): Rx3Preference<Int> = layoutMode()

/** The stored sort mode. */
fun SortState.sortKey(): Rx3Preference<Int> = sortMode()

/** The album's tracks in list order. */
val AlbumDetails.tracks: MutableList<Track2>
    get() = trackList

/** Set on the stand-in details bound before the tracks have loaded. */
var AlbumDetails.placeholder: Boolean
    get() = checked
    set(value) {
        checked = value
    }

/**
 * Hands [tracks] to the queue with the queue [action] (0 play, 1 play next, 2 enqueue, 5 shuffle,
 * 6 enqueue shuffled), then returns to now playing when the action asks for it.
 */
fun MediaActions.Companion.perform(action: Int, extra: Any?, tracks: List<Playable>) {
    EventBus.getDefault().post(QueueActionEvent(action, extra, tracks))
    returnToNowPlaying(action)
}

/** Whether a custom metadata model is stored under [key] (in its landscape variant when asked). */
fun MediaActions.Companion.hasCustomMetadata(key: String?, landscape: Boolean): Boolean = hasPreference(key, landscape)
