/*
 * Writes tag fields from the work input into the audio files of the given tracks. doWork looks up
 * each track id, then calls writeTags once per file. writeTags opens the file through the storage
 * access framework, feeds every input key through applyTagField and saves the tag. The playing
 * track and the track held in TrackHolder get extra GenericEvent actions around the write.
 * cachedAlbumArt is shared across all files in one run, so album art is fetched or read once and
 * reused.
 */
package prirelor.gmmp.work.tag

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.event.CurrentTrackEvent
import app.event.GenericEvent
import app.event.NameHolder
import app.event.QueryHolder
import app.event.SeekPosition
import app.event.TrackHolder
import app.helpers.LogTagged
import app.tags.AudioTag
import app.tags.AudioTagCache
import app.util.AppUtils
import app.util.StorageUtil
import app.util3.DebugLog
import prirelor.gmmp.data.database.GMDatabase
import java.io.File
import java.io.FileInputStream
import java.util.Locale
import okhttp3.OkHttpClient
import okhttp3.Request
import app.library.dao.TrackRepository
import org.greenrobot.eventbus.EventBus
import app.storage.MediaPaths
import app.storage.StorageLocation

class TagEditWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams), LogTagged {
    /**
     * Stays null until art bytes are resolved; a null result keeps it null, so the next file tries
     * again.
     */
    var cachedAlbumArt: ByteArray? = null

    override fun doWork(): Result {
        val trackIds = inputData.getLongArray("trackIds")?.toList().orEmpty()

        // Each id yields the first row of the first emission, and ids with no row are skipped.
        val trackResults = trackIds.map { id ->
            TrackRepository.observeTracksFiltered(GMDatabase.getInstance(applicationContext).getLyricsDao(), emptyList<Any>(), id, null, null, null, null, null, 0x7C).blockingFirst().firstOrNull()
        }.filterNotNull()

        val playerPosition = SeekPosition.getPosition()

        trackResults.forEach { track ->
            val currentTrack = EventBus.getDefault().getStickyEvent(CurrentTrackEvent::class.java)?.currentTrack
            if (currentTrack?.filePath == track.filePath) {
                // This track is the current one
                if (arrayOf("ogg", "opus", "wma").contains(File(track.filePath).extension.lowercase(Locale.getDefault()))) {
                    GenericEvent.postAction(2)
                    writeTags(track.filePath)
                    GenericEvent.postAction(400)

                    if (playerPosition == 2) {
                        GenericEvent.postAction(1)
                    }
                } else {
                    writeTags(track.filePath)
                }
            } else {
                val currentTrack2 = EventBus.getDefault().getStickyEvent(TrackHolder::class.java)?.track
                if (currentTrack2?.filePath == track.filePath) {
                    writeTags(track.filePath)

                    // Action 401 is posted only after the held track's file has been written.
                    GenericEvent.postAction(401)
                } else {
                    // Simply update the tags
                    writeTags(track.filePath)
                }
            }
        }

        return Result.success()
    }

    /** Apply a single field from the input data to the tag */
    fun applyTagField(tag: AudioTag, key: String, value: String?) {
        // A null value leaves the tag untouched; getString returns null for the non-string
        // trackIds entry. Keys that match no case fall through the when.
        if (value == null) return
        // Blank numeric fields are skipped. A non-numeric one throws from toInt, which is not
        // caught here, so it ends the loop in writeTags before save is called.
        when (key) {
            "trackname" -> tag.setTrackName(value)
            "genre" -> tag.setGenre(value)
            "artist" -> tag.setArtist(value)
            "albumArtist" -> tag.setAlbumArtist(value)
            "album" -> tag.setAlbum(value)
            "composer" -> tag.setComposer(value)
            "comment" -> tag.setComment(value)
            "lyrics" -> tag.setLyrics(value)
            "albumSort" -> tag.setAlbumSort(value)
            "artistSort" -> tag.setArtistSort(value)
            "albumArtistSort" -> tag.setAlbumArtistSort(value)
            "composerSort" -> tag.setComposerSort(value)
            "trackNo" -> if (!value.isBlank()) tag.setTrackNo(value.toInt())
            "year" -> if (!value.isBlank()) tag.setYear(value.toInt())
            "discNo" -> if (!value.isBlank()) tag.setDiscNumber(value.toInt())
            "albumArt" -> {
                try {
                    // Once art bytes are cached, every later call reuses them and ignores value,
                    // so all files in the run get the same image.
                    cachedAlbumArt?.let { tag.setAlbumArt(it) }
                        ?: run {
                            val artBytes = when {
                                // An http value is downloaded with a new OkHttpClient; a null body
                                // gives null bytes.
                                value.startsWith("http") -> {
                                    MediaPaths.appContext.let { context ->
                                        MediaPaths.pathFor(StorageLocation.ALBUMART).let {
                                            val request = Request.Builder().url(value).build()
                                            OkHttpClient().newCall(request).execute().body()
                                                ?.use { it.byteStream().readBytes() }
                                        }
                                    }
                                }
                                // The text after the EMB| prefix is passed to getRawArt.
                                value.startsWith("EMB|") -> {
                                    AudioTagCache.factory.getRawArt(value.substring("EMB|".length))
                                }
                                // An empty value gives zero bytes, which are still cached and
                                // passed to setAlbumArt.
                                value.isEmpty() -> {
                                    ByteArray(0) // to indicate removing the art
                                }
                                else -> {
                                    // path to an external image file
                                    val stream = FileInputStream(File(value))
                                    val bytes = stream.readBytes()
                                    stream.close()
                                    bytes
                                }
                            }

                            cachedAlbumArt = artBytes
                            artBytes?.let { tag.setAlbumArt(it) }
                        }
                } catch (e: Throwable) {
                    // Any failure while getting or setting art is only logged, so the other fields
                    // still apply and the tag is still saved.
                    DebugLog.log("safeRun", e.message, e)
                }
            }
        }
    }

    fun writeTags(filePath: String) {
        // Get the file write URI using SAF
        val pfd = applicationContext.contentResolver.openFileDescriptor(StorageUtil.getDocumentFileFor(applicationContext, File(filePath)).uri, "rw") ?: return
        try {
            // Write tags to the file with SAF descriptor
            AppUtils.logDebug(this, "Writing tags to $filePath")
            val extension = AppUtils.afterLastDot(filePath)
            // The tag is built from the raw descriptor and the extension after the last dot of the
            // path.
            val fileTag = AudioTagCache.factory.createWriteableTag(pfd.fd, extension, true)
            try {
                inputData.keyValueMap.keys.forEach { key ->
                    applyTagField(fileTag, key, inputData.getString(key))
                }
                // A failure in save or close is logged, and the finally blocks still close the
                // tag and the descriptor.
                fileTag.save()
            } finally {
                fileTag.close()
            }
        } catch (e: Exception) {
            AppUtils.logError(this, e.message, e)
        } finally {
            // The descriptor is closed after the tag, whether or not writing succeeded.
            pfd.close()
        }

        // Ensure any UI that cares is updated
        EventBus.getDefault().post(
            if (inputData.getString("albumArt") != null) {
                // A QueryHolder is posted when the input has an albumArt string, otherwise a
                // NameHolder; either is posted even if the write failed.
                QueryHolder(filePath)
            } else {
                NameHolder(filePath)
            }
        )
    }
}
