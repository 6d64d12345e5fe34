package app.ui.menu2


import prirelor.gmmp.R
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.MenuItem
import android.webkit.MimeTypeMap
import app.coroutine.MediaUtils
import app.event.ImageDialogEvent
import app.event.ProgressBarEvent
import app.events.EventSubscriber
import app.functions.ConfigureDialogFunction
import app.helpers.ObservableUtils
import app.helpers.TextUtils2
import app.library3.ArtistArtSelectorState
import app.library3.ArtistArtViewHolder
import app.media.Episode
import app.media2.AppHelpers
import app.query.ArtistColumn
import app.query.ArtistSearchColumn
import app.storage.MediaPaths
import app.storage.StorageLocation
import app.util.AppUtils
import app.util3.DebugLog
import app.util5.AppUtils as FileHelpers
import app.views.ButtonHolder
import app.views.PositionCheckable
import art.ArtSaver
import nf.Mapper
import prirelor.gmmp.data.database.GMDatabase
import io.reactivex.rxjava3.internal.operators.single.SingleMap as MappedTask
import io.reactivex.rxjava3.core.Single as SingleTask
import text.StringUtils
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import io.reactivex.rxjava3.schedulers.Schedulers

class ArtistArtMenuHandler(val playbackState: ArtistArtSelectorState) : ActionHandler() {

    /**
     * Makes sure the artist art folder and its .nomedia marker exist, then returns a placeholder
     * Episode with id -1 whose normalized name the fetcher uses only as the base file name.
     */
    fun prepareArtistCache(): Episode {
        FileHelpers.ensureDirectory(File(MediaPaths.pathFor(StorageLocation.ARTISTART)))

        // createNewFile leaves an existing marker untouched, so calling this on every fetch is
        // harmless.
        File(MediaPaths.pathFor(StorageLocation.ARTISTART), ".nomedia").createNewFile()

        val artist = playbackState.artist

        return Episode(-1).apply {
            name = MediaUtils.normalizeArtistName(artist.name)
        }
    }

    /**
     * A null query is mapped to an empty string for the Single, but ArtworkFetcher reads its own
     * query field, so null still reaches the branch that clears the path.
     */
    fun fetchArtistArt(context: Context, query: String?) {

        EventSubscriber.EventSubscriberRegistry.post(ProgressBarEvent(true))

        ObservableUtils.subscribeSink(
            MappedTask(
                SingleTask.just(query ?: "").observeOn(Schedulers.io()),
                ArtistArtMenuHandler.ArtworkFetcher(query, this, context)
            ).subscribeOn(Schedulers.io()), ConfigureDialogFunction(this, 9)
        )
    }

    class ArtworkFetcher(
        val query: String?,
        val handler: ArtistArtMenuHandler,
        val context: Context
    ) : Mapper<String, Boolean> {

        override fun apply(value: String): Boolean {
            val query = query

            if (!StringUtils.isNullOrEmpty(query)) {
                if (query!!.startsWith("http")) {
                    val episode = handler.prepareArtistCache()

                    val path = ArtSaver(
                        context, MediaPaths.pathFor(
                            StorageLocation.ARTISTART
                        )
                    )
                        .downloadArt(query, TextUtils2.sanitizeFileName(episode.name))

                    // A null download result falls through to the final return false.
                    if (path != null) {
                        val f = File(path)
                        val timestamp = f.lastModified()

                        // Stored as "<path>|<last modified>"
                        return handler.updateArtPath(context, "$path|$timestamp")
                    }

                } else if (query.startsWith("content://")) {

                    val resolver = context.contentResolver
                    val uri = Uri.parse(query)
                    val albumByArtist = handler.prepareArtistCache()

                    // The extension is null when the resolver reports no known MIME type, and the
                    // file is then named without one; for example a sanitized name "Artist" with
                    // image/png gives "Artist.png".
                    val extension = MimeTypeMap.getSingleton()
                        .getExtensionFromMimeType(resolver.getType(uri))

                    val type = MediaPaths.pathFor(StorageLocation.ARTISTART)
                    val fileName = "${TextUtils2.sanitizeFileName(albumByArtist.name)}" +
                        (extension?.let { ".$it" } ?: "")
                    val dst = File(type, fileName)

                    try {
                        // A null stream returns false before dst is created.
                        val inputStream: InputStream = resolver.openInputStream(uri) ?: return false

                        // Copy the picked content into the artist art folder
                        inputStream.use { input ->
                            FileOutputStream(dst).use { outputStream ->
                                AppHelpers.copyStream(input, outputStream)
                            }

                            // Uses the same "path|timestamp" format as the download branch, read
                            // after the stream is closed so the modification time reflects the
                            // copy.
                            handler.updateArtPath(
                                context,
                                "${dst.absolutePath}|${dst.lastModified()}"
                            )
                        }

                        return true
                    } catch (t: Exception) {
                        // Any failure while opening, copying or updating is logged and the fetch
                        // reports false.
                        AppUtils.logError(handler, t.message, t)
                    }
                    return false
                } else {
                    // Any other non-empty string is stored verbatim, without a timestamp suffix.
                    return handler.updateArtPath(context, query)
                }
            } else {
                return handler.updateArtPath(context, null)
            }
            // Reached only when the http download yields no path.
            return false
        }
    }

    /**
     * Looks the artist up by id in the search table first, then the artist table, and writes only
     * when the path differs; it returns true whenever a row is found, even if unchanged, and false
     * if neither lookup matches.
     */
    fun updateArtPath(context: Context, path: String?): Boolean {
        val db = GMDatabase.getInstance(context)
        val genreDao = db.getGenreDao()

        var track =
                genreDao.findArtistSorted(MediaUtils.equalsCondition(ArtistSearchColumn.ID, playbackState.artist.id))

        if (track == null) {
            track = genreDao.findArtist(MediaUtils.equalsCondition(ArtistColumn.ID, playbackState.artist.id))
        }
        if (track != null) {
            if (track.path != path) {
                track.path = path
                genreDao.updateArtists(listOf(track))
            }
            return true
        }
        return false
    }

    override fun onMenuItemSelected(context: Context, holder: ButtonHolder, item: MenuItem): Boolean {
        val i = item.itemId

        // Holders of another type, or without an artist, return false before any item id is
        // checked.
        val artist = ((holder as? ArtistArtViewHolder) ?: return false).artist ?: return false

        val query = artist.url

        // Unrecognized item ids still return true.
        when (i) {
            R.id.menu_select_custom_art -> {
                AppUtils.logDebug(this, "$query selected")
                fetchArtistArt(context, query)
            }
            R.id.menu_select_image -> {
                // Hands the artist URL to an image dialog instead of fetching it directly.
                EventSubscriber.EventSubscriberRegistry.post(ImageDialogEvent(query))
            }
            R.id.menu_visit -> {
                val visitUrl = artist.visitUrl

                if (visitUrl != null) {
                    try {
                        // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an
                        // Activity; failures such as no app handling the URL are logged.
                        context.startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(visitUrl)
                            ).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        )
                    } catch (e: Throwable) {
                        DebugLog.logError("safeRun", e.message, e)
                    }
                }
            }
        }
        return true
    }

    /**
     * A primary tap does the same as the custom art menu item.
     */
    override fun onItemPrimaryAction(context: Context, checkable: PositionCheckable): Boolean {
        val artist = ((checkable as? ArtistArtViewHolder) ?: return false).artist ?: return false
        val query = artist.url
        AppUtils.logDebug(this, "$query selected")
        fetchArtistArt(context, query)
        return true
    }
}
