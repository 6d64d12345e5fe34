package app.actions

import android.content.Context
import app.files.FileEntry
import app.files.LocalFile
import app.filter.MediaFilter
import app.helpers.MediaQueries
import app.media.Artist
import app.media.Episode
import app.media.Folder
import app.media.Playable
import app.media.Podcast
import app.media.Release
import app.nav.screens.TagEditorScreen
import app.tageditor.TagEditorItem
import app.tageditor.TagEditorSelectedFiles
import app.util3.DebugLog
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.schedulers.Schedulers
import media.playlist.Playlist
import org.greenrobot.eventbus.EventBus
import prirelor.gmmp.R
import java.io.File

/**
 * Opens the tag editor (TagEditorScreen) on library items, queries, tracks and files. The
 * selection goes out sticky first (TagEditorSelectedFiles: the files, their track ids when they
 * come from the library, and the fields to prefill), then the screen is asked for in the editor
 * mode that fits what is edited. Reading the tracks runs off the main thread.
 */
object PlaylistActions {
    /** Editor modes, as TagEditorLoader reads them. */
    const val MODE_ALBUM = 0
    const val MODE_ARTIST = 1
    const val MODE_ALBUM_ARTIST = 2
    const val MODE_GENRE = 3
    const val MODE_TRACK = 4
    const val MODE_FOLDER = 5
    const val MODE_COMPOSER = 6

    /**
     * Edits the tracks of several library queries (the first list each emits) in [mode]; [fields]
     * are the fields offered for all of them at once (empty: the editor reads the first file).
     */
    @JvmStatic
    fun showTagEditor(queries: List<Flowable<*>>, mode: Int, fields: List<TagEditorItem>) {
        @Suppress("UNCHECKED_CAST")
        Flowable.concat(queries.map { (it as Flowable<Any>).take(1) })
            .subscribeOn(Schedulers.io())
            .collectInto(ArrayList<Playable>()) { tracks, items -> (items as List<*>).filterIsInstanceTo(tracks) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { tracks ->
                    open(tracks.map { FileEntry(File(it.path ?: ""), null) }, tracks.map { it.id }, fields, mode)
                },
                { error -> DebugLog.logErrorWithCause("PlaylistActions", "Cannot read the tracks to edit", error) })
    }

    /**
     * Edits all tracks of one library item with the filter of the screen it is shown on: a
     * release (album), episode (artist), podcast (album artist), artist (genre) or folder
     * (composer), as the library queries of MediaQueries name them.
     */
    @JvmStatic
    fun openTagEditor(context: Context?, item: Any, filter: MediaFilter?) {
        // Sort mode 5, ascending, as the selection menus query the tracks they edit.
        val (query, mode) = when (item) {
            is Release -> MediaQueries.queryTracks(item, context, filter, 5, false) to MODE_ALBUM
            is Episode -> MediaQueries.queryArtists(item, context, filter, 5, false, 0) to MODE_ARTIST
            is Podcast -> MediaQueries.queryAlbums(item, context, filter, 5, false, 0) to MODE_ALBUM_ARTIST
            is Artist -> MediaQueries.queryPlaylists(item, context, filter, 5, false, 0) to MODE_GENRE
            is Folder -> MediaQueries.queryGenres(item, context, filter, 5, false, 0) to MODE_COMPOSER
            else -> {
                DebugLog.logErrorWithCause("PlaylistActions", "No tag editor for $item", null)
                return
            }
        }
        showTagEditor(listOf(query), mode, emptyList())
    }

    /** Edits one track of the library. */
    @JvmStatic
    fun startTrackMetadataEditor(track: Playable) {
        open(listOf(FileEntry(File(track.path ?: ""), null)), listOf(track.id), emptyList(), MODE_TRACK)
    }

    /** Edits one file, the audio files of a folder or the entries of a playlist file. */
    @JvmStatic
    fun startMetadataEditor(context: Context?, file: LocalFile?) {
        if (file != null) {
            showTagEditorForFiles(context, listOf(file))
        }
    }

    /**
     * Edits files that need not be in the library: one file in track mode; several in folder mode
     * with artist, album artist, album, genre and year offered for all of them. Folders give their
     * audio files and playlist files their entries; nothing found opens nothing.
     */
    @JvmStatic
    fun showTagEditorForFiles(context: Context?, files: List<LocalFile>) {
        val selection = ArrayList(files)
        Flowable.fromCallable { selection.flatMap { filesOf(it) } }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { entries ->
                    when {
                        entries.size == 1 -> open(entries, emptyList(), emptyList(), MODE_TRACK)
                        entries.size > 1 -> open(entries, emptyList(), listOf(
                            TagEditorItem("artist", R.id.tag_artist, ""),
                            TagEditorItem("albumArtist", R.id.tag_album_artist, ""),
                            TagEditorItem("album", R.id.tag_album, ""),
                            TagEditorItem("genre", R.id.tag_genre, ""),
                            TagEditorItem("year", R.id.tag_year, "")), MODE_FOLDER)
                    }
                },
                { error -> DebugLog.logErrorWithCause("PlaylistActions", "Cannot list the files to edit", error) })
    }

    /**
     * The audio files a local file stands for: a folder its audio files below it, a playlist file
     * (not a cue sheet) its entries, any other file itself.
     */
    @JvmStatic
    fun filesOf(file: LocalFile): List<FileEntry> {
        if (file is FileEntry && file.getKind() == 1) {
            return Playlist(file).apply { loadPlaylist() }.entries
        }
        return MediaQueries.listAudioFiles(file)
    }

    private fun open(files: List<FileEntry>, ids: List<Long>, fields: List<TagEditorItem>, mode: Int) {
        val bus = EventBus.getDefault()
        bus.postSticky(TagEditorSelectedFiles(files, ids, fields))
        bus.post(TagEditorScreen(mode))
    }
}
