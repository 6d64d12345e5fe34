/*
 * Pairs one resolved audio file with the tracks read for it, in cue order.
 */
package app.cue

import java.io.File

internal data class CueSegment(
    val file: File,
    val entries: MutableList<CueTrack> = mutableListOf(),
)
