package app.ui.menu2

import android.content.Context
import android.view.MenuItem
import app.event.PlayItemsEvent
import app.files.LocalFile
import app.media.Artist
import app.media.Episode
import app.media.Folder
import app.media.Playable
import app.media.Podcast
import app.media.Release
import app.media3.MediaActions
import app.views.ButtonHolder
import app.views.PositionCheckable
import org.greenrobot.eventbus.EventBus

/**
 * The rows of a mixed list (the search results) of one kind: a tap plays the row's tracks, and the
 * list actions of its menu (play, play next, enqueue, add to playlist: indexOfMenuItem) run on them.
 * A row of another kind is left to the next handler.
 */
abstract class MediaRowActions : TrackSelectMenuBase() {

    /** Runs [action] on [item] when it is this handler's kind of row; false otherwise. */
    abstract fun run(context: Context, item: Any, action: Int): Boolean

    override fun onItemPrimaryAction(context: Context, button: PositionCheckable): Boolean {
        val item = button.item ?: return false
        return run(context, item, 0)
    }

    override fun onMenuItemSelected(context: Context, parentItem: ButtonHolder, button: MenuItem): Boolean {
        val action = indexOfMenuItem(button)
        if (action == -1) return false
        val item = parentItem.item ?: return false
        return run(context, item, action)
    }
}

/** Album rows: the album's tracks in disc and track order (sort mode 4). */
class SearchAlbumActions(@JvmField val source: Any?, @JvmField val actions: MediaActions) : MediaRowActions() {
    override fun run(context: Context, item: Any, action: Int): Boolean {
        val album = item as? Release ?: return false
        MediaActions.dispatchQueueAction(action, 4, album, null, context, false)
        return true
    }
}

/** Album artist rows: the album artist's tracks by album (sort mode 0). */
class SearchAlbumArtistActions : MediaRowActions() {
    override fun run(context: Context, item: Any, action: Int): Boolean {
        val albumArtist = item as? Podcast ?: return false
        MediaActions.dispatchTrackAction(context, albumArtist, null, action, 0, false, 0)
        return true
    }
}

/** Artist rows: the artist's tracks by album (sort mode 0). */
class PlayMenuAction(@JvmField val actions: MediaActions) : MediaRowActions() {
    override fun run(context: Context, item: Any, action: Int): Boolean {
        val artist = item as? Episode ?: return false
        MediaActions.dispatchEpisodeAction(context, artist, null, action, 0, false, 0)
        return true
    }
}

/** Genre rows: the genre's tracks by title (sort mode 3). */
class FenteBexMenuHandler(@JvmField val source: Any?) : MediaRowActions() {
    override fun run(context: Context, item: Any, action: Int): Boolean {
        val genre = item as? Artist ?: return false
        MediaActions.dispatchAlbumAction(context, genre, null, action, 3, false, 0)
        return true
    }
}

/** Composer rows: the composer's tracks by title (sort mode 3). */
class TrackSelectMenuHandler(@JvmField val host: Any?) : MediaRowActions() {
    override fun run(context: Context, item: Any, action: Int): Boolean {
        val composer = item as? Folder ?: return false
        MediaActions.dispatchPodcastAction(context, composer, null, action, 3, false, 0)
        return true
    }
}

/** File rows: the file itself. */
class SearchFileActions(@JvmField val actions: MediaActions, @JvmField val host: Any?) : MediaRowActions() {
    override fun run(context: Context, item: Any, action: Int): Boolean {
        val file = item as? LocalFile ?: return false
        MediaActions.postItemsAction(listOf(file), action, null)
        return true
    }
}

/**
 * Track rows' list actions (the track's tap and its own menu are TrackMenuHandler's): the track
 * alone, as a queue action.
 */
class FilterTrackMenuHandler(@JvmField val source: Any?, @JvmField val actions: MediaActions) : MediaRowActions() {

    constructor(actions: MediaActions) : this(null, actions)

    override fun onItemPrimaryAction(context: Context, button: PositionCheckable): Boolean = false

    override fun run(context: Context, item: Any, action: Int): Boolean {
        val track = item as? Playable ?: return false
        EventBus.getDefault().post(PlayItemsEvent(action, listOf(track)))
        return true
    }
}
