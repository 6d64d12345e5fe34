package app.cue

import app.files.LocalFile

/**
 * Turns a browsed entry's cue sheet (a .cue file, or the sheet in an audio file's tag) into its
 * files and tracks: [parse] reads it, then [cueSheet] lists them.
 */
internal class CueSegmentFormatter(entry: LocalFile) {
    private val sheet = CueSheet(entry)

    /** The entry the sheet was read from. */
    val source: LocalFile
        get() = sheet.entry

    val cueSheet = Parsed()

    fun parse() {
        sheet.parse()
    }

    inner class Parsed {
        /** The audio files the sheet names, one segment each. */
        val files: List<CueSegment>
            get() = sheet.album.cueSegments

        /** All tracks of the sheet, in order. */
        fun tracks(): List<CueTrack> = sheet.album.getAllTracks()
    }
}
