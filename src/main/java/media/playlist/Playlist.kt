/*
 * Reads a playlist file into a numbered list of FileEntry items and writes that list back.
 * loadPlaylist picks a parser by file extension, keeps only audio paths, resolves them only when
 * the file is small, and replaces entries with the result. save writes whatever entries currently
 * holds, in a format chosen by the source extension. It returns false when no stream is available
 * or an exception is thrown.
 */
package media.playlist

import app.compat.writeLine
import app.files.FileEntry
import app.helpers.LogTagged
import app.helpers.hasAnyExtension
import app.logging.logDebug
import app.logging.logError
import app.logging.logWarning
import app.helpers.openWritableStream
import app.media.extensions.FileExtensions
import app.storage.MediaPaths
import java.nio.charset.Charset
import optional.Preference2

class Playlist(
    @JvmField val source: FileEntry
) : LogTagged {

    var saved = false
    @JvmField var isSmallFile = false

    private val encoding by lazy { Preference2(Charsets.UTF_8.name()) }

    private val fileSuffixes by lazy { Preference2<Set<String>>(emptySet()) }

    @JvmField var filterNames = arrayOf<String>()

    @JvmField var entries = mutableListOf<FileEntry>()

    @JvmOverloads fun loadPlaylist(charset: String = encoding.value)
    {
        filterNames = fileSuffixes.value.toTypedArray()

        val extension = source.file.extension
        // "a.pls" uses PlsPlaylistFile, "a.wpl" uses XspfPlaylistFile, and anything else, such as
        // "a.m3u8", uses M3uPlaylistFile.
        val file: PlaylistFile =
         if (extension == "pls")
         {
             PlsPlaylistFile(source.file, charset)
         }
         else if (extension == "wpl")
         {
             XspfPlaylistFile(source.file, charset)
         }
         else {
             M3uPlaylistFile(source.file, charset)
         }

         // Entries are only resolved for playlists smaller than 100 KiB
         isSmallFile = (source.file.length() < 102400L).also { file.enabled = it }

         logDebug("Reading playlist: ${source.file.path}")

         val f = file.file
         var parsed: Collection<FileEntry> = emptyList()
         // A missing file only logs a warning, so entries ends up empty.
         if (!f.exists())
         {
             file.logWarning("Playlist file ${f.path} does not exist")
         }
         else {
             try {
                 parsed = (file.readEntries() as List<java.io.File>).filter {
                     it.name.hasAnyExtension(FileExtensions.audioExtensions)
                 }.let {
                     // A 150000-byte file leaves enabled false, so paths are kept unresolved and
                     // marked not visible.
                     if (file.enabled)
                      it.mapNotNull {
                          // Paths that resolve returns null for are dropped.
                          entry -> file.resolve(entry, filterNames)
                      }
                     else it
                 }.mapIndexed {
                     index, filePath ->
                     FileEntry(filePath, index.toLong()).apply {
                         this.visible = file.enabled
                     }
                 }
             } catch (ex: Exception) {
                 // A parse error leaves parsed empty rather than keeping a partial list.
                 file.logError("Error parsing playlist file: ${f.path}", ex)
             }
         }
         entries = parsed.toMutableList().also {
             entries ->
             logDebug("Playlist contains ${entries.size} valid files")
         }
        // saved comes from the parser's validity check, even when reading failed.
        saved = file.isValid()
    }

    fun save(): Boolean
    {
        saved = false
        val playlist = source.file
        val playlistWriter = PlaylistWriter(playlist)

        return try {

            playlist.parentFile.mkdirs()

            // A null app context or stream leads to the warning below and a false result.
            val fos = MediaPaths.appContext?.openWritableStream(playlist)

            if (fos == null)
            {
                playlistWriter.logWarning("No permission to write ${playlist.path} to storage")
                false
            }
            else {
                // The charset name comes from the writer's preference, and an unknown name throws
                // into the catch below.
                val writer = fos.writer(Charset.forName((playlistWriter.lazyWriter.value as Preference2<*>).value as String)).buffered()
                when (playlist.extension) {
                    "pls" -> PlaylistWriter.writePls(writer, ArrayList(entries))
                    "wpl" -> PlaylistWriter.writeWpl(writer, ArrayList(entries))
                    else -> writer.use {
                        entries.forEach {
                            writer.writeLine(it.file.path)
                        }
                    }
                }
                true
            }
        } catch (ex: Exception) {
            playlistWriter.logError("Failed to save playlist file ${playlist.path}", ex)
            false
        }
    }
}
