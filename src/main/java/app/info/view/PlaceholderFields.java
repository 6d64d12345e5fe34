/*
 * Gives a fixed sample string for every field, including the Next-prefixed ones, so a field format
 * can be rendered without a real track. Most getters return their own field name. Bitrate, the
 * ratings, sample rate, size and modified time return digit text instead, and the two full-path
 * getters return slash-separated paths. Every getter except getFallbackValue first touches source,
 * so an instance built with a null source throws on the first field read.
 */
package app.info.view;

import app.media.AppUtils;

// Sample values used to preview field formats.
public final class PlaceholderFields extends ListCollector {
    /**
     * Only checked for null; none of the returned values depend on it.
     */
    public final AppUtils source;

    public PlaceholderFields(AppUtils appUtils) {
        this.source = appUtils;
    }

    @Override // app.info.view.ListCollector
    public String getAlbum() {
        // getClass throws NullPointerException when source is null. Its result is discarded, and
        // the same literal comes back on every call.
        this.source.getClass();
        return "Album";
    }

    @Override // app.info.view.ListCollector
    public String getAlbumArtist() {
        this.source.getClass();
        return "AlbumArtist";
    }

    @Override // app.info.view.ListCollector
    public String getAlbumYear() {
        this.source.getClass();
        return "AlbumYear";
    }

    @Override // app.info.view.ListCollector
    public String getArtist() {
        this.source.getClass();
        return "Artist";
    }

    /**
     * Digit text, "320", unlike the name-style placeholders around it.
     */
    @Override // app.info.view.ListCollector
    public String getBitrate() {
        this.source.getClass();
        return "320";
    }

    @Override // app.info.view.ListCollector
    public String getChannelCount() {
        this.source.getClass();
        // The channel count is a word here, though TagFields gives it as a number.
        return "Channels";
    }

    @Override // app.info.view.ListCollector
    public String getComment() {
        this.source.getClass();
        return "Comment";
    }

    @Override // app.info.view.ListCollector
    public String getComposer() {
        this.source.getClass();
        return "Composer";
    }

    @Override // app.info.view.ListCollector
    public String getDiscNo() {
        this.source.getClass();
        return "DiscNo";
    }

    @Override // app.info.view.ListCollector
    public String getDuration() {
        // Returns the word Duration rather than a formatted time.
        this.source.getClass();
        return "Duration";
    }

    @Override // app.info.view.ListCollector
    public String getFileType() {
        this.source.getClass();
        return "FileType";
    }

    @Override // app.info.view.ListCollector
    public String getFileName() {
        this.source.getClass();
        return "Filename";
    }

    @Override // app.info.view.ListCollector
    public String getFolderName() {
        this.source.getClass();
        return "Folder";
    }

    /**
     * Slash-separated, unlike getFolderName and getFileName, whose names do not come from this
     * path.
     */
    @Override // app.info.view.ListCollector
    public String getFullPath() {
        this.source.getClass();
        return "/Full/Path";
    }

    @Override // app.info.view.ListCollector
    public String getGenre() {
        this.source.getClass();
        return "Genre";
    }

    @Override // app.info.view.ListCollector
    public String getLyrics() {
        this.source.getClass();
        return "Lyrics";
    }

    /**
     * Digit text only; it is not derived from any clock, so every preview shows the same value.
     */
    @Override // app.info.view.ListCollector
    public String getModifiedTime() {
        this.source.getClass();
        return "99999";
    }

    @Override // app.info.view.ListCollector
    public String getName() {
        this.source.getClass();
        return "Name";
    }

    /**
     * The Next-prefixed getters mirror the current-track ones with Next in front, so a preview can
     * tell the two sets of fields apart.
     */
    @Override // app.info.view.ListCollector
    public String getNextAlbum() {
        this.source.getClass();
        return "NextAlbum";
    }

    @Override // app.info.view.ListCollector
    public String getNextAlbumArtist() {
        this.source.getClass();
        return "NextAlbumArtist";
    }

    @Override // app.info.view.ListCollector
    public String getNextAlbumYear() {
        this.source.getClass();
        return "NextAlbumYear";
    }

    @Override // app.info.view.ListCollector
    public String getNextArtist() {
        this.source.getClass();
        return "NextArtist";
    }

    @Override // app.info.view.ListCollector
    public String getNextDiscNo() {
        this.source.getClass();
        return "NextDiscNo";
    }

    @Override // app.info.view.ListCollector
    public String getNextDuration() {
        this.source.getClass();
        return "NextDuration";
    }

    @Override // app.info.view.ListCollector
    public String getNextFileType() {
        this.source.getClass();
        return "NextFileType";
    }

    @Override // app.info.view.ListCollector
    public String getNextFileName() {
        this.source.getClass();
        return "NextFilename";
    }

    @Override // app.info.view.ListCollector
    public String getNextFolderName() {
        this.source.getClass();
        return "NextFolder";
    }

    /**
     * Kept distinct from "/Full/Path" so previews separate the current and next paths.
     */
    @Override // app.info.view.ListCollector
    public String getNextFullPath() {
        this.source.getClass();
        return "/Next/Full/Path";
    }

    @Override // app.info.view.ListCollector
    public String getNextGenre() {
        this.source.getClass();
        return "NextGenre";
    }

    @Override // app.info.view.ListCollector
    public String getNextPlayCount() {
        this.source.getClass();
        return "NextPlaycount";
    }

    /**
     * 3.5 here versus 2.5 for getRating, again keeping next and current values apart.
     */
    @Override // app.info.view.ListCollector
    public String getNextRating() {
        this.source.getClass();
        return "3.5";
    }

    @Override // app.info.view.ListCollector
    public String getNextSkipCount() {
        this.source.getClass();
        return "NextSkipcount";
    }

    @Override // app.info.view.ListCollector
    public String getNextTrackName() {
        this.source.getClass();
        return "NextTrackname";
    }

    @Override // app.info.view.ListCollector
    public String getNextTrackNo() {
        this.source.getClass();
        return "NextTrackNo";
    }

    @Override // app.info.view.ListCollector
    public String getNextYear() {
        this.source.getClass();
        return "NextYear";
    }

    @Override // app.info.view.ListCollector
    public String getPlayCount() {
        this.source.getClass();
        return "Playcount";
    }

    /**
     * Returns the word Position, not a number, unlike IndexedTrackFields and SongFileFields, which
     * give numeric positions.
     */
    @Override // app.info.view.ListCollector
    public String getPosition() {
        this.source.getClass();
        return "Position";
    }

    @Override // app.info.view.ListCollector
    public String getRating() {
        this.source.getClass();
        return "2.5";
    }

    @Override // app.info.view.ListCollector
    public String getSampleRate() {
        // Sample rate as plain digits, 44100, with no unit attached.
        this.source.getClass();
        return "44100";
    }

    /**
     * Size in kilobytes as digit text, 1024.
     */
    @Override // app.info.view.ListCollector
    public String getSizeKb() {
        this.source.getClass();
        return "1024";
    }

    @Override // app.info.view.ListCollector
    public String getSkipCount() {
        this.source.getClass();
        return "Skipcount";
    }

    @Override // app.info.view.ListCollector
    public String getTotalTracks() {
        this.source.getClass();
        return "TotalTracks";
    }

    @Override // app.info.view.ListCollector
    public String getTrackName() {
        this.source.getClass();
        return "Trackname";
    }

    @Override // app.info.view.ListCollector
    public String getTrackNo() {
        this.source.getClass();
        return "TrackNo";
    }

    @Override // app.info.view.ListCollector
    public String getYear() {
        this.source.getClass();
        return "Year";
    }

    /**
     * Empty string, and the only getter here that never reads source.
     */
    @Override // app.info.view.ListCollector
    public String getFallbackValue() {
        return "";
    }
}
