package app.util5

import android.content.Context
import android.net.Uri
import android.os.Bundle
import androidx.sqlite.SQLiteConnection
import app.compat.MiscUtilsKt
import app.filter.MediaFilter
import app.media.Podcast as AlbumArtist
import app.media.Artist
import app.media.Episode
import app.media.Release
import app.query.NamedField
import java.io.File
import kotlin.jvm.functions.Function2

/**
 * The helpers of this package (AppUtils.kt) under the names their callers use: the bundle
 * writers and readers of the screens' arguments, files, smart playlist fields and database
 * counts.
 */
object AppUtils {
    @JvmStatic
    fun readFilter(bundle: Bundle, key: String): MediaFilter = bundle.readFilter(key)

    @JvmStatic
    fun writeFilter(bundle: Bundle, filter: MediaFilter, key: String) = bundle.writeFilter(filter, key)

    @JvmStatic
    fun writeFilterType(bundle: Bundle, filter: MediaFilter) = bundle.writeFilterType(filter)

    @JvmStatic
    fun writeArtist(bundle: Bundle, episode: Episode) = bundle.writeArtist(episode)

    @JvmStatic
    fun readArtist(bundle: Bundle): Episode = readEpisode(bundle)

    @JvmStatic
    fun writeGenre(bundle: Bundle, genre: Artist) = bundle.writeGenre(genre)

    @JvmStatic
    fun writeAlbum(bundle: Bundle, release: Release) = bundle.writeRelease(release)

    @JvmStatic
    fun readAlbum(bundle: Bundle): Release = readRelease(bundle)

    @JvmStatic
    fun writeAlbumArtist(bundle: Bundle, albumArtist: AlbumArtist) = bundle.writeAlbumArtist(albumArtist)

    @JvmStatic
    fun splitWords(input: String): ArrayList<String> = app.util5.splitWords(input)

    @JvmStatic
    fun ensureParentDirectory(file: File) = app.util5.ensureParentDirectory(file)

    @JvmStatic
    fun ensureDirectory(folder: File) = app.util5.ensureDirectory(folder)

    /** Makes the folder a file is about to be written in. */
    @JvmStatic
    fun prepareFile(file: File) = app.util5.ensureParentDirectory(file)

    @JvmStatic
    fun getFileUri(context: Context, file: File): Uri = app.util5.getFileUri(context, file)

    @JvmStatic
    fun detectPlaylistType(file: File): Int = app.util5.detectPlaylistType(file)

    /** The column a smart playlist rule's field number stands for, or null. */
    @JvmStatic
    fun smartPlaylistField(field: Int): NamedField? = getSmartPlaylistField(field)

    /** The key of a setting that is kept apart for the split (tablet) layout. */
    @JvmStatic
    fun preferenceKey(key: String): String = MiscUtilsKt.withSplitSuffix(key)

    /** Whether search uses the alternate screen; the program has only the standard one. */
    @JvmStatic
    fun useAlternateSearch(): Boolean = false

    /** The number of rows the last statement on the connection changed. */
    @JvmStatic
    fun getChangedRowCount(connection: SQLiteConnection): Int {
        val statement = connection.prepare("SELECT changes()")
        try {
            return if (statement.step()) statement.getLong(0).toInt() else 0
        } finally {
            statement.close()
        }
    }

    @JvmStatic
    fun createAsyncCoroutine(scope: kotlinx.coroutines.CoroutineScope, block: Function2<Any?, Any?, Any?>): kotlinx.coroutines.Deferred<Any?> =
        app.util5.createAsyncCoroutine(scope, block)
}
