/*
 * Interprets one cue sheet line per call, changing the shared album and the current segment, which
 * is held in a Ref shared with CueParser.readAlbum. FILE lines resolve an audio file and open a
 * new segment. TRACK lines append a track to the current segment, and later PERFORMER, TITLE and
 * INDEX lines fill in that last track. Lines seen while no segment is open, or before a segment's
 * first TRACK, set the album genre, year, artist or title instead. Lines must arrive in file
 * order, since each line acts on whatever track or segment is current.
 */
package app.cue

import app.util.FileResolver
import app.util.AppUtils
import app.logging.logVerbose
import app.logging.logWarning
import java.io.File
import kotlin.jvm.internal.Ref

internal class CueLineHandler(
    private val withFiles: Boolean,
    private val currentSegmentRef: Ref.ObjectRef<CueSegment?>,
    private val parser: CueParser,
    private val album: CueAlbum,
) : (String) -> Unit {
    override fun invoke(line: String) {
        // With withFiles, readAlbum has already made the cue file itself the current segment, so
        // FILE lines fall through and are ignored.
        if ((!withFiles || currentSegmentRef.element == null) && line.startsWith("FILE")) {
            val fileName = AppUtils.extractQuoted(line)
            val segment = if (fileName != null) {
                @Suppress("UNCHECKED_CAST")
                FileResolver.resolveFile(
                    fileName.trim(),
                    (parser.context.contextProvider as? File)?.path,
                    parser.context.serviceProvider as? Array<String> ?: emptyArray()
                )?.let { CueSegment(it) }
            } else {
                null
            }
            // When the name does not resolve, the current segment becomes null, so the lines that
            // follow are handled as album-level until a later FILE line resolves.
            if (segment == null) {
                parser.logWarning("Cannot create CueFile from line: $line")
            }
            if (segment != null) {
                album.cueSegments.add(segment)
            }
            currentSegmentRef.element = segment
            return
        }
        val segment = currentSegmentRef.element
        // Lines before the first TRACK of a segment are album-level.
        if (segment != null && (line.startsWith("TRACK") || segment.entries.isNotEmpty())) {
            val tracks = segment.entries
            if (line.startsWith("TRACK")) {
                tracks.add(CueTrack().apply {
                    // For TRACK 01 AUDIO, parts[1] is 01 and the number becomes 1; a non-numeric
                    // value gives 0.
                    val parts = line.split(" ")
                    if (parts.size > 1) {
                        number = parts[1].trim().toIntOrNull() ?: 0
                    }
                })
                return
            }
            if (line.startsWith("PERFORMER")) {
                val performer = AppUtils.extractQuoted(line)
                val currentTrack = tracks.lastOrNull()
                if (currentTrack != null) {
                    currentTrack.performer = performer ?: ""
                } else {
                    parser.logVerbose("PERFORMER found before TRACK. Invalid Cue syntax")
                }
                return
            }
            if (line.startsWith("TITLE")) {
                val title = AppUtils.extractQuoted(line)
                val currentTrack = tracks.lastOrNull()
                if (currentTrack != null) {
                    currentTrack.title = title ?: ""
                } else {
                    parser.logVerbose("TITLE found before TRACK. Invalid Cue syntax")
                }
                return
            }
            if (line.startsWith("INDEX")) {
                val currentTrack = tracks.lastOrNull()
                if (currentTrack != null) {
                    val parts = line.split(" ")
                    if (parts.size >= 3) {
                        val i = parts[1].toIntOrNull()
                        // Only INDEX 01 sets the position and other index numbers are ignored; a
                        // position without three numeric colon-separated parts throws.
                        if (i == 1) {
                            // Position is mm:ss:ff with 75 frames per second, stored in milliseconds
                            val indexParts = parts[2].split(":")
                            val minutes = indexParts[0].toInt()
                            val seconds = indexParts[1].toInt()
                            val frames = indexParts[2].toInt()
                            // Example: 03:15:30 gives 180000 + 15000 + 400 = 195400 ms; frames use
                            // integer division, so one frame adds 13 ms.
                            currentTrack.index = minutes * 60000 + seconds * 1000 + frames * 1000 / 75
                        }
                    }
                } else {
                    parser.logVerbose("INDEX found before TRACK. Invalid Cue syntax")
                }
                return
            }
        } else {
            if (line.startsWith("REM GENRE")) {
                // Nine is the length of the REM GENRE prefix, so only the value after it is kept.
                album.genre = line.substring(9).trim()
                return
            }
            if (line.startsWith("REM DATE")) {
                val date = line.substring(8).replace("\"", "").trim()
                // With dashes the longest part is taken, so 2004-05-12 and 12-05-2004 both give
                // 2004; a non-numeric longest part makes toInt throw.
                album.year = if (date.contains('-')) {
                    date.split("-").maxByOrNull { it.length }?.toInt() ?: 0
                } else {
                    date.trim().toIntOrNull() ?: 0
                }
                return
            }
            if (line.startsWith("PERFORMER")) {
                album.artist = AppUtils.extractQuoted(line) ?: ""
                return
            }
            if (line.startsWith("TITLE")) {
                album.title = AppUtils.extractQuoted(line) ?: ""
                return
            }
        }
    }
}
