/*
 * Maps the plain value getters that the item and file info classes override onto the template
 * getters and token functions of ThemeMode. A subclass fills only getters such as getTrackNo or
 * getSizeText, and every token that reads them follows. Each value getter here returns empty until
 * overridden. Several tokens try a chain of getters in order and take the first that is neither
 * null nor empty, so items that name a value differently still feed the same token.
 */
package app.info.view;

/**
 * The value source of the item and file info classes in this package (tag fields, file fields,
 * album, artist, playlist ... items). They fill these getters; the template getters and tokens of
 * ThemeMode are answered from them, so an item shows wherever a metadata line is drawn. A value an
 * item does not know is empty.
 */
public abstract class MetadataSource extends ThemeMode {

    /**
     * Only null or the empty string count as missing, so a value of a single space is kept. Calls
     * nest to form longer chains, as in getPath.
     */
    private static String orElse(String value, String fallback) {
        return value == null || value.isEmpty() ? fallback : value;
    }

    /**
     * Every value getter from here to getYear defaults to empty, which orElse treats as missing,
     * so an unfilled getter falls through to the next one in a chain.
     */
    public String getAlbumArtist() {
        return "";
    }

    public String getAlbumYear() {
        return "";
    }

    public String getBitrate() {
        return "";
    }

    public String getChannelCount() {
        return "";
    }

    public String getComment() {
        return "";
    }

    public String getComposer() {
        return "";
    }

    public String getCount() {
        return "";
    }

    public String getDescription() {
        return "";
    }

    public String getDiscCount() {
        return "";
    }

    public String getDiscNo() {
        return "";
    }

    public String getDisplayName() {
        return "";
    }

    public String getDurationText() {
        return "";
    }

    public String getFallbackValue() {
        return "";
    }

    public String getFilePath() {
        return "";
    }

    public String getFileType() {
        return "";
    }

    public String getFormatName() {
        return "";
    }

    public String getFullPath() {
        return "";
    }

    public String getLyrics() {
        return "";
    }

    public String getModifiedTime() {
        return "";
    }

    public String getName() {
        return "";
    }

    public String getNextAlbum() {
        return "";
    }

    public String getNextAlbumArtist() {
        return "";
    }

    public String getNextAlbumYear() {
        return "";
    }

    public String getNextArtist() {
        return "";
    }

    public String getNextDiscNo() {
        return "";
    }

    public String getNextDuration() {
        return "";
    }

    public String getNextFileName() {
        return "";
    }

    public String getNextFileType() {
        return "";
    }

    public String getNextFolderName() {
        return "";
    }

    public String getNextFullPath() {
        return "";
    }

    public String getNextGenre() {
        return "";
    }

    public String getNextPlayCount() {
        return "";
    }

    public String getNextRating() {
        return "";
    }

    public String getNextSkipCount() {
        return "";
    }

    public String getNextTrackName() {
        return "";
    }

    public String getNextTrackNo() {
        return "";
    }

    public String getNextYear() {
        return "";
    }

    public String getParentFolderName() {
        return "";
    }

    public String getPathText() {
        return "";
    }

    public String getPosition() {
        return "";
    }

    public String getRating() {
        return "";
    }

    public String getRatingText() {
        return "";
    }

    public String getSampleRate() {
        return "";
    }

    public String getSizeKb() {
        return "";
    }

    public String getSizeText() {
        return "";
    }

    public String getSkipCount() {
        return "";
    }

    public String getStoreName() {
        return "";
    }

    public String getTrackName() {
        return "";
    }

    public String getTrackNo() {
        return "";
    }

    public String getValue() {
        return "";
    }

    public String getYear() {
        return "";
    }

    // The template getters and tokens of ThemeMode, answered from the values above.

    @Override
    public String getBitrateText() {
        // The overrides from here on replace ThemeMode's own empty defaults. ThemeMode's token
        // functions that read these getters (bitrate reads getBitrateText, for one) therefore see
        // the subclass values.
        return getBitrate();
    }

    @Override
    public String getChannelCountText() {
        return getChannelCount();
    }

    @Override
    public String getCommentText() {
        return getComment();
    }

    @Override
    public String getDiscNumberText() {
        return getDiscNo();
    }

    @Override
    public String getFileAlbumArtist() {
        return getAlbumArtist();
    }

    @Override
    public String getFileComposer() {
        return getComposer();
    }

    @Override
    public String getFileExtension() {
        return getFileType();
    }

    /** %du%: the items that know a length give it as their size text (SubItemInfo, TrackInfoItem). */
    @Override
    public String getDuration() {
        return getSizeText();
    }

    /** %tt%: an album's count of tracks. */
    @Override
    public String getTotalTracks() {
        return getCount();
    }

    @Override
    public String getFileSize() {
        // Size text is preferred and size in KB is the fallback: getSizeText "" and getSizeKb
        // "512" give "512".
        return orElse(getSizeText(), getSizeKb());
    }

    @Override
    public String getLyricsText() {
        return getLyrics();
    }

    @Override
    public String getPath() {
        // Tries the full path, then the file path, then the path text; if all three are empty the
        // result is empty.
        return orElse(getFullPath(), orElse(getFilePath(), getPathText()));
    }

    @Override
    public String getPlayCountText() {
        // getPlayCount is not declared in this class, so this reads ThemeMode's getter or a
        // subclass override of it.
        return getPlayCount();
    }

    @Override
    public String getSampleRateText() {
        return getSampleRate();
    }

    @Override
    public String getTrackNumber() {
        // An item with no track number but with a position in a list shows that position:
        // getTrackNo "" and getPosition "3" give "3".
        return orElse(getTrackNo(), getPosition());
    }

    @Override
    public String getYearText() {
        return getYear();
    }

    @Override
    public String getDateAdded() {
        // ThemeMode's lastPlayed reads getDateAdded, so that token shows the modification time
        // here.
        return getModifiedTime();
    }

    @Override
    public String albumYear() {
        // The album year falls back to the plain year.
        return orElse(getAlbumYear(), getYear());
    }

    @Override
    public String rating() {
        // Rating text wins over the raw rating. ThemeMode's own rating returns empty, so without
        // this override that token would show nothing.
        return orElse(getRatingText(), getRating());
    }

    @Override
    public String skipCount() {
        // Replaces ThemeMode's empty skipCount, so the token now reads getSkipCount.
        return getSkipCount();
    }

    /** %co%: the line under the name (a store or subtitle line), else the comment. */
    @Override
    public String co() {
        return orElse(getStoreName(), getComment());
    }

    @Override
    public String trackName() {
        // A four-step chain: track name, then getTitle from ThemeMode, then name, then display
        // name. Album or playlist items that fill only getName still show a title.
        return orElse(getTrackName(), orElse(getTitle(), orElse(getName(), getDisplayName())));
    }

    /**
     * The next-item tokens each read the matching getNext getter. A subclass that knows the
     * following item fills those getters; the rest stay empty.
     */
    @Override
    public String nAlbum() {
        return getNextAlbum();
    }

    @Override
    public String nAlbumArtist() {
        return getNextAlbumArtist();
    }

    @Override
    public String nAlbumYear() {
        return getNextAlbumYear();
    }

    @Override
    public String nArtist() {
        return getNextArtist();
    }

    @Override
    public String nDiscNumber() {
        return getNextDiscNo();
    }

    @Override
    public String nDuration() {
        return getNextDuration();
    }

    @Override
    public String nExtension() {
        return getNextFileType();
    }

    @Override
    public String nFileName() {
        return getNextFileName();
    }

    @Override
    public String nFilePath() {
        return getNextFullPath();
    }

    @Override
    public String nFolder() {
        return getNextFolderName();
    }

    @Override
    public String nGenre() {
        return getNextGenre();
    }

    @Override
    public String nPlayCount() {
        return getNextPlayCount();
    }

    @Override
    public String nRating() {
        return getNextRating();
    }

    @Override
    public String nSkipCount() {
        return getNextSkipCount();
    }

    @Override
    public String nTrackNumber() {
        return getNextTrackNo();
    }

    @Override
    public String nYear() {
        return getNextYear();
    }

    /**
     * nt is the next item's track name. nm, the other short token, is left to ThemeMode and reads
     * this item's own getTitle.
     */
    @Override
    public String nt() {
        return getNextTrackName();
    }

}
