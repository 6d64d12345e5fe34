/*
 * Handles picking an album-art candidate from a list, either handing the chosen path back to
 * whoever is waiting for it or storing it as the album's art. loadAlbumArt decides this from the
 * selector state's pendingId. With no pending request it runs AlbumArtFetcher on the io scheduler,
 * delivers its Boolean result on the main thread, and passes it to an EqualizerCallback. The
 * fetcher turns a web URL or content URI into a file in the album-art directory, using
 * ensureAlbumArtDir for the file key. It then writes "path|lastModified" to the album record
 * through saveAlbumArtPath.
 */
package app.ui.menu2

import android.content.Context
import android.net.Uri
import android.view.MenuItem
import android.webkit.MimeTypeMap
import app.albumart2.AlbumArtSelector
import app.albumart2.AlbumArtSelectorResponse
import app.albumart2.AlbumArtViewHolder
import app.callbacks.EqualizerCallback
import app.coroutine.MediaUtils
import app.event.AlbumArtUpdatedEvent
import app.event.ConnectionHolder
import app.event.ImageDialogEvent
import app.event.ProgressBarEvent
import app.events.EventSubscriber
import app.helpers.ObservableUtils
import app.logging.logDebug
import app.logging.logError
import app.media.Release
import app.query.AlbumColumn
import app.storage.MediaPaths
import app.storage.StorageLocation
import app.support.KeyUtils
import app.util5.AppUtils as AppUtils5
import app.views.ButtonHolder
import app.views.PositionCheckable
import art.ArtSaver
import prirelor.gmmp.R
import prirelor.gmmp.data.database.GMDatabase
import java.io.File
import java.io.FileOutputStream
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Function
import org.greenrobot.eventbus.EventBus
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

class AlbumArtMenu(val state: AlbumArtSelector) : ActionHandler() {
    /**
     * Creates the album-art directory and a .nomedia marker in it. It then returns a fresh Release
     * with id -1 that carries the source album's artist and album names, normalized. Both fetcher
     * branches use it only for buildKey(), which names the saved file.
     */
    fun ensureAlbumArtDir(): Release {
        val alBase = File(MediaPaths.pathFor(StorageLocation.ALBUMART))
        AppUtils5.ensureDirectory(alBase)
        val nomediaFile = File(MediaPaths.pathFor(StorageLocation.ALBUMART), ".nomedia")
        // createNewFile leaves an existing file alone and returns false, so calling this once per
        // fetch is harmless.
        nomediaFile.createNewFile()

        val release = state.source
        return Release(-1L).apply {
            artistName = MediaUtils.normalizeAlbumName(release.artistName)
            name = MediaUtils.normalizeAlbumName(release.name)
        }
    }

    fun loadAlbumArt(context: Context, newPath: String) {
        val pendingId = state.pendingId

        // With a pending id, the raw path is returned unprocessed as a sticky response, so a
        // subscriber that registers later still gets it. Nothing is downloaded or written to the
        // database on this branch.
        if (pendingId != null) {
            EventSubscriber.postSticky(AlbumArtSelectorResponse(pendingId, newPath))
            EventSubscriber.post(AlbumArtUpdatedEvent())
        } else {
            EventSubscriber.post(ProgressBarEvent(true))

            // subscribeOn(io) moves the whole map step off the main thread, including the
            // download, the stream copy and the database write.
            val source = Single.just(newPath)
                    .subscribeOn(Schedulers.io())

            // The fetcher ignores the emitted value and works from its constructor query, which is
            // the same newPath here.
            val observer = source.map(
                    AlbumArtFetcher(newPath, this, context))

            ObservableUtils.subscribeSink(
                    observer.observeOn(AndroidSchedulers.mainThread()),
                    EqualizerCallback(this, 7))
        }
    }

    /**
     * Write it to the database
     */
    fun saveAlbumArtPath(context: Context, finalPath: String?): Boolean {
        // Runs on the caller's thread, which is the io thread when called from the fetcher. It
        // returns true whenever the album row exists, even if nothing changed, and false only when
        // no album matches the source id.
        val db = GMDatabase.getInstance(context.applicationContext)
        val dao = db.cacheDao()
        val album = dao.findAlbum(MediaUtils.equalsCondition(AlbumColumn.ID, state.source.id))

        album?.let {
            // Writes and posts the sticky ConnectionHolder only on a real change. The comparison
            // includes the "|timestamp" suffix, so the same file path with a newer modification
            // time still counts as new.
            if (it.albumArt != finalPath) {
                it.albumArt = finalPath
                dao.update(arrayOf(it))

                EventBus.getDefault().postSticky(ConnectionHolder(it))
            }
            return true
        }

        return false
    }

    class AlbumArtFetcher(
            private val query: String,
            private val menu: AlbumArtMenu,
            private val context: Context
            ) : Function<String, Boolean> {

        override fun apply(value: String): Boolean {
            var finalPath: String? = query

            // Blank input stores null, which clears the album's art.
            if (query.isBlank()) {
                finalPath = null
            } else if (query.startsWith("http")) {
                val release = menu.ensureAlbumArtDir()
                val albumArtDir = MediaPaths.pathFor(StorageLocation.ALBUMART)
                val workingPath = ArtSaver(context, albumArtDir)
                        .downloadArt(query, release.buildKey())
                if (workingPath != null) {
                    val file = File(workingPath)
                    val ts = file.lastModified()
                    finalPath = "$workingPath|$ts"
                } else {
                    // A failed download returns false before the database is touched.
                    return false
                }
            } else if (query.startsWith("content://")) {
                val uri = Uri.parse(query)
                val release = menu.ensureAlbumArtDir()
                val cr = context.contentResolver
                val mime = MimeTypeMap.getSingleton()
                // When no extension is found, ext is null and the file name gets no suffix.
                val ext = mime.getExtensionFromMimeType(cr.getType(uri))
                val workingPath = MediaPaths.pathFor(StorageLocation.ALBUMART)
                val imageFile = File(workingPath, KeyUtils.buildName(release.buildKey(), ext?.let { ".$it" } ?: ""))

                try {
                    val inputStream = cr.openInputStream(uri) ?: return false
                    inputStream.use { ins ->
                        FileOutputStream(imageFile).use {
                            ins.copyTo(it)
                        }
                        // The save runs after the output stream has closed, so lastModified
                        // reflects the finished copy. Its result is discarded, and the branch
                        // returns true once the copy succeeds.
                        menu.saveAlbumArtPath(context, "${imageFile.absolutePath}|${imageFile.lastModified()}")
                    }
                    return true
                } catch (e: Exception) {
                    logError(menu, e.message, e)
                    return false
                }
            }

            // Only the blank and plain-path cases reach this line.
            return menu.saveAlbumArtPath(context, finalPath)
        }
    }

    override fun onMenuItemSelected(context: Context, holder: ButtonHolder, menuItem: MenuItem): Boolean {
        // Any other holder type leaves the event unhandled. Once the holder matches, unknown menu
        // ids still return true.
        val item = (holder as? AlbumArtViewHolder)?.albumArt ?: return false

        when (menuItem.itemId) {
            R.id.action_choose_art -> {
                logDebug(this, "${item.url} selected")
                loadAlbumArt(context, item.url)
            }
            R.id.action_viewart -> EventSubscriber.post(ImageDialogEvent(item.url))
        }

        return true
    }

    /**
     * A tap does the same as the choose-art menu action.
     */
    override fun onItemPrimaryAction(context: Context, holder: PositionCheckable): Boolean {
        val item = (holder as? AlbumArtViewHolder)?.albumArt ?: return false
        logDebug(this, "${item.url} selected")
        loadAlbumArt(context, item.url)
        return true
    }
}
