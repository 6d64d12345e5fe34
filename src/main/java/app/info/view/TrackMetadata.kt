/*
 * TrackMetadata fills the text fields of a track-info view from three sources: the Track2 record
 * in albumTag, an AudioTag taken from the audioFile state holder, and an optional TrackInfoItem
 * from the fileInfo holder. Getters such as album, title, duration and track number prefer the
 * record and fall back to the tag when the record value is empty or zero. The getFile* getters
 * read the TrackInfoItem and return an empty string when it is null. Equality and hashing use only
 * the two Track2 values and the two ints, never the state holders.
 */
package app.info.view

import app.genredetails.PresetActionSupplier
import app.helpers.MediaQueries
import app.helpers.TextUtils2
import app.media.Track2
import app.support.CommonUtils
import app.tags.AudioTag
import app.util.AppUtils
import java.io.File

/**
 * The discCount argument is stored as discIndex, and getTotalTracks returns it.
 */
class TrackMetadata(albumTag: Track2, artistTag: Track2, trackIndex: Int, discCount: Int) : ThemeMode() {
    val albumTag: Track2 = albumTag
    val artistTag: Track2 = artistTag
    val trackIndex: Int = trackIndex
    val discIndex: Int = discCount
    /**
     * Both state holders get this instance, so their suppliers can read the track fields.
     */
    val audioFile = CommonUtils.newLazyState(PresetActionSupplier(this, 1))
    val fileInfo = CommonUtils.newLazyState(ActionSupplier(this, 0))

    /**
     * The cast is nullable, so an absent value yields null and the file getters return an empty
     * string.
     */
    val trackInfo: TrackInfoItem?
        get() = fileInfo.value as TrackInfoItem?

    val audioTag: AudioTag
        get() = audioFile.value as AudioTag

    /**
     * The tag is read only when the record's album is empty.
     */
    public override fun getAlbum(): String {
        val album: String = albumTag.album
        return if (album.length == 0) audioTag.getAlbum() else album
    }

    /**
     * The emptiness check is on albumTag's artist; when it is empty, the case-insensitive sort key
     * is taken from the tag instead of the record.
     */
    public override fun getArtist(): String {
        val track: Track2 = albumTag
        if (track.artist.length == 0) {
            return MediaQueries.artistSortKeyNoCase(audioTag)
        }
        return MediaQueries.artistSortKey(track)
    }

    public override fun getBitrateText(): String {
        return audioTag.getBitrate().toString()
    }

    public override fun getChannelCountText(): String {
        return audioTag.getChannelCount().toString()
    }

    public override fun getCommentText(): String {
        return audioTag.getComment()
    }

    /**
     * Returns the raw numeric time of lastPlayed, unformatted.
     */
    public override fun getDateAdded(): String {
        return albumTag.lastPlayed.time.toString()
    }

    /**
     * If the tag has no disc number, the text is "1".
     */
    public override fun getDiscNumberText(): String {
        var discNumber: Int
        val tagDiscNumber: Int? = audioTag.getDiscNumber()
        if (tagDiscNumber != null) {
            discNumber = tagDiscNumber
        } else {
            discNumber = 1
        }
        return discNumber.toString()
    }

    public override fun getDiscTag(): String {
        return MediaQueries.composerSortKey(audioTag)
    }

    /**
     * A record duration of 0 falls back to the tag length before formatting; a tag length of 0 is
     * formatted as is.
     */
    public override fun getDuration(): String {
        var duration: Int = albumTag.duration
        if (duration == 0) {
            duration = audioTag.getLength()
        }
        return AppUtils.formatDuration(duration)
    }

    /**
     * Two instances over equal records and equal indexes compare equal even if their loaded tags
     * differ, which matches hashCode.
     */
    override fun equals(other: Any?): Boolean {
        val o = other as? TrackMetadata
        if (o == null) return false
        return this.albumTag == o.albumTag &&
                this.artistTag == o.artistTag &&
                this.trackIndex == o.trackIndex &&
                this.discIndex == o.discIndex
    }

    /**
     * Standard 31-multiplier combination: with hashes a and b, trackIndex 3 and discIndex 1, the
     * result is ((a*31+b)*31+3)*31+1, with Int overflow wrapping silently.
     */
    override fun hashCode(): Int {
        var result: Int = albumTag.hashCode()
        result = 31 * result + artistTag.hashCode()
        result = 31 * result + trackIndex
        result = 31 * result + discIndex
        return result
    }

    public override fun getFileAlbum(): String {
        val info: TrackInfoItem? = trackInfo
        return if (info != null) info.getPathText() else ""
    }

    public override fun getFileAlbumArtist(): String {
        val value: String? = trackInfo?.getBitrate()
        return value ?: ""
    }

    public override fun getFileArtist(): String {
        val info: TrackInfoItem? = trackInfo
        return if (info != null) info.getFileName() else ""
    }

    public override fun getFileAuthor(): String {
        val info: TrackInfoItem? = trackInfo
        return if (info != null) info.getArtist() else ""
    }

    public override fun getFileBitrateTag(): String {
        val info: TrackInfoItem? = this.trackInfo
        if (info == null) return ""
        return MediaQueries.artistSortKey(info.source)
    }

    public override fun getFileComposer(): String {
        val value: String? = trackInfo?.getDiscCount()
        return value ?: ""
    }

    public override fun getFileCopyright(): String {
        val value: String? = trackInfo?.getSampleRate()
        return value ?: ""
    }

    public override fun getFileDate(): String {
        val info: TrackInfoItem? = trackInfo
        if (info == null) return ""
        // Applies the separator normalisation to the source folder with the flag false.
        return TextUtils2.normalizeSeparators(info.source.folder, false)
    }

    public override fun getFileDiscName(): String {
        val value: String? = trackInfo?.getYear()
        return value ?: ""
    }

    public override fun getFileEncoder(): String {
        val name: String? = this.trackInfo?.source?.name
        return name ?: ""
    }

    public override fun getFileExtension(): String {
        // Returns the text after the last dot of the record path, or an empty string when that
        // helper returns null.
        return AppUtils.afterLastDot(albumTag.filePath) ?: ""
    }

    public override fun getFileGenre(): String {
        val value: String? = this.trackInfo?.getParentFolderName()
        return value ?: ""
    }

    public override fun getFileLabel(): String {
        val value: String? = this.trackInfo?.getPlayCount()
        return value ?: ""
    }

    public override fun getFileLyricist(): String {
        val album: String? = this.trackInfo?.source?.album
        return album ?: ""
    }

    public override fun getFileMood(): String {
        val info: TrackInfoItem? = trackInfo
        return if (info != null) info.getSizeText() else ""
    }

    public override fun getFileName(): String {
        return File(albumTag.filePath).getName()
    }

    /**
     * File.length gives the byte count, or 0 when the file does not exist or cannot be read.
     */
    public override fun getFileSize(): String {
        return File(albumTag.filePath).length().toString()
    }

    public override fun getFileSubtitle(): String {
        val info: TrackInfoItem? = this.trackInfo
        if (info == null) return ""
        return info.getDurationText()
    }

    public override fun getFileTitle(): String {
        val path: String? = trackInfo?.source?.filePath
        return path ?: ""
    }

    public override fun getFileTrackName(): String {
        val value: String? = trackInfo?.getTrackNumber()
        return value ?: ""
    }

    public override fun getFolderName(): String {
        // getParentFile is null for a path with no separator, which yields an empty string.
        val parentFile: File? = java.io.File(albumTag.filePath).getParentFile()
        if (parentFile != null) {
            val name: String? = parentFile.getName()
            if (name != null) return name
        }
        return ""
    }

    public override fun getGenre(): String {
        return MediaQueries.genreSortKey(audioTag)
    }

    public override fun getLyricsText(): String {
        return audioTag.getLyrics()
    }

    public override fun getPath(): String {
        return albumTag.filePath
    }

    public override fun getPlayCount(): String {
        return albumTag.flags.toString()
    }

    public override fun getPlayCountText(): String {
        return albumTag.playCount.toString()
    }

    public override fun getSortOrderText(): String {
        return albumTag.sortOrder.toString()
    }

    public override fun getSampleRateText(): String {
        return audioTag.getSampleRate().toString()
    }

    public override fun getSize(): String {
        return albumTag.rating.toString()
    }

    public override fun getSortAlbum(): String {
        return albumTag.sortAlbum
    }

    public override fun getTitle(): String {
        val name: String = albumTag.name
        return if (name.length == 0) audioTag.getTrackName() else name
    }

    /**
     * Returns the stored disc count, while getTrackCount returns trackIndex.
     */
    public override fun getTotalTracks(): String {
        return discIndex.toString()
    }

    public override fun getTrackCount(): String {
        return trackIndex.toString()
    }

    /**
     * A record track number of 0 is replaced by the tag's track number; if that is also 0, "0" is
     * returned.
     */
    public override fun getTrackNumber(): String {
        var trackNo: Int = albumTag.trackNo
        if (trackNo == 0) {
            trackNo = audioTag.getTrackNo()
        }
        return trackNo.toString()
    }

    public override fun getYearText(): String {
        return audioTag.getYear().toString()
    }
}
