/*
 * Declares the getters a displayed item can fill and the token functions that read them. Each
 * token function in the middle group forwards to one getter, so overriding a getter changes every
 * token built on it. Overriding a token function directly bypasses its getter.
 */
package app.info.view

/**
 * The source of the values that the metadata templates show (%ar%, %al%, %tr% ...): one track,
 * album, file or other item. Subclasses override the getters they can fill; any other value is
 * empty. The token functions that TagFormatter calls read those getters; the %n..% tokens, which
 * name the values of the next item, are empty unless a subclass knows the next item.
 */
abstract class ThemeMode {

    /**
     * None of these defaults returns null, so callers can join the values without null checks as
     * long as subclasses keep to that.
     */
    open fun getAlbum(): String = ""
    open fun getArtist(): String = ""
    open fun getBitrateText(): String = ""
    open fun getChannelCountText(): String = ""
    open fun getCommentText(): String = ""
    open fun getDateAdded(): String = ""
    open fun getDiscNumberText(): String = ""
    open fun getDiscTag(): String = ""
    open fun getDuration(): String = ""
    open fun getFileAlbum(): String = ""
    open fun getFileAlbumArtist(): String = ""
    open fun getFileArtist(): String = ""
    open fun getFileAuthor(): String = ""
    open fun getFileBitrateTag(): String = ""
    open fun getFileComposer(): String = ""
    open fun getFileCopyright(): String = ""
    open fun getFileDate(): String = ""
    open fun getFileDiscName(): String = ""
    open fun getFileEncoder(): String = ""
    open fun getFileExtension(): String = ""
    open fun getFileGenre(): String = ""
    open fun getFileLabel(): String = ""
    open fun getFileLyricist(): String = ""
    open fun getFileMood(): String = ""
    open fun getFileName(): String = ""
    open fun getFileSize(): String = ""
    open fun getFileSubtitle(): String = ""
    open fun getFileTitle(): String = ""
    open fun getFileTrackName(): String = ""
    open fun getFolderName(): String = ""
    open fun getGenre(): String = ""
    open fun getLyricsText(): String = ""
    open fun getPath(): String = ""
    open fun getPlayCount(): String = ""
    open fun getPlayCountText(): String = ""
    open fun getSortOrderText(): String = ""
    open fun getSampleRateText(): String = ""
    open fun getSize(): String = ""
    open fun getSortAlbum(): String = ""
    open fun getSubtitle(): String = ""
    open fun getTitle(): String = ""
    open fun getTotalTracks(): String = ""
    open fun getTrackCount(): String = ""
    open fun getTrackNumber(): String = ""
    open fun getYearText(): String = ""

    open fun album(): String = getAlbum()
    /**
     * Album artist reads the file's album artist getter, not getAlbum, so overriding
     * getFileAlbumArtist is what changes this token.
     */
    open fun albumArtist(): String = getFileAlbumArtist()
    /**
     * Album year and year both read getYearText until a subclass separates them, as MetadataSource
     * does.
     */
    open fun albumYear(): String = getYearText()
    open fun artist(): String = getArtist()
    open fun bitrate(): String = getBitrateText()
    open fun bookmark(): String = ""
    open fun channels(): String = getChannelCountText()
    open fun co(): String = getCommentText()
    open fun composer(): String = getFileComposer()
    open fun discNumber(): String = getDiscNumberText()
    open fun duration(): String = getDuration()
    open fun extension(): String = getFileExtension()
    open fun fileName(): String = getFileName()
    open fun filePath(): String = getPath()
    open fun fileSize(): String = getFileSize()
    open fun folder(): String = getFolderName()
    open fun genre(): String = getGenre()
    /**
     * lastPlayed reads getDateAdded, so whatever a subclass returns there shows for this token.
     */
    open fun lastPlayed(): String = getDateAdded()
    open fun lyrics(): String = getLyricsText()
    open fun playCount(): String = getPlayCountText()
    /**
     * ps and tt read different getters, getTrackCount and getTotalTracks, so a subclass must fill
     * the one its template uses.
     */
    open fun ps(): String = getTrackCount()
    /**
     * rating and skipCount have no getter behind them here, so they stay empty unless the function
     * itself is overridden.
     */
    open fun rating(): String = ""
    open fun sampleRate(): String = getSampleRateText()
    open fun skipCount(): String = ""
    /**
     * trackName and nm both read getTitle by default, so a subclass that overrides only getTitle
     * fills both.
     */
    open fun trackName(): String = getTitle()
    open fun trackNumber(): String = getTrackNumber()
    open fun tt(): String = getTotalTracks()
    open fun year(): String = getYearText()

    open fun nAlbum(): String = ""
    open fun nAlbumArtist(): String = ""
    open fun nAlbumYear(): String = ""
    open fun nArtist(): String = ""
    open fun nDiscNumber(): String = ""
    open fun nDuration(): String = ""
    open fun nExtension(): String = ""
    open fun nFileName(): String = ""
    open fun nFilePath(): String = ""
    open fun nFolder(): String = ""
    open fun nGenre(): String = ""
    open fun nPlayCount(): String = ""
    open fun nRating(): String = ""
    open fun nSkipCount(): String = ""
    open fun nTrackNumber(): String = ""
    open fun nYear(): String = ""
    /**
     * Unlike the other n tokens, nm is not empty by default: it reads this item's own title.
     */
    open fun nm(): String = getTitle()
    open fun nt(): String = ""
}
