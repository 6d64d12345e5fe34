package m8

import app.tags.AudioTag

/** What is known of a file for a metadata list (its title, artist, album, path). */
interface Metadata {
    val title: String
    val artist: String
    val album: String
    val path: String
}

/** The metadata of an audio file, read from its tags. */
class FileMetadata(private val tag: AudioTag) : Metadata {
    override val title: String get() = tag.trackName
    override val artist: String get() = tag.artist
    override val album: String get() = tag.album
    override val path: String get() = tag.filename
}
