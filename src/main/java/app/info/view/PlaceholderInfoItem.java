/*
 * Filler row whose getters return fixed text; only the constructor's value differs between
 * instances. Each getter returns one of the final fields, which the constructor fills with "...",
 * ".." or "0". Field names do not line up with the getters that read them: for example, getName
 * returns placeholderDuration, getFileName returns placeholderGenre and getArtist returns
 * placeholderPath. Only getValue and ps return the caller's value.
 */
package app.info.view;

public final class PlaceholderInfoItem extends ListCollector {

    public final String value;
    public final String placeholderTitle;
    public final String placeholderCount;
    public final String placeholderPath;
    public final String placeholderComment;
    public final String placeholderPlayCount;
    public final String placeholderSize;
    public final String placeholderFormat;
    public final String placeholderRating;
    public final String placeholderZero;
    public final String placeholderShort;
    public final String placeholderDuration;
    public final String placeholderFolder;
    public final String placeholderChannels;
    public final String placeholderGenre;
    public final String placeholderMime;
    public final String placeholderAlbum;
    public final String placeholderName;
    public final String placeholderDate;

    public PlaceholderInfoItem(String value) {
        this.value = value;
        // Two-dot text goes to play count, rating, short and folder, placeholderZero holds "0",
        // and every other field gets three dots.
        this.placeholderTitle = "...";
        this.placeholderCount = "...";
        this.placeholderPath = "...";
        this.placeholderComment = "...";
        this.placeholderPlayCount = "..";
        this.placeholderSize = "...";
        this.placeholderFormat = "...";
        this.placeholderRating = "..";
        this.placeholderZero = "0";
        this.placeholderShort = "..";
        this.placeholderDuration = "...";
        this.placeholderFolder = "..";
        this.placeholderChannels = "...";
        this.placeholderGenre = "...";
        this.placeholderMime = "...";
        this.placeholderAlbum = "...";
        this.placeholderName = "...";
        this.placeholderDate = "...";
    }

    @Override
    public String getDiscCount() {
        // The disc count reads placeholderRating, so it shows "..".
        return this.placeholderRating;
    }

    @Override
    public String getValue() {
        return this.value;
    }

    @Override
    public String ps() {
        // The row's number, as %ps% shows it.
        return getValue();
    }

    @Override
    public String getRatingText() {
        // Rating text is the only getter that shows "0" rather than dots.
        return this.placeholderZero;
    }

    @Override
    public String getSampleRate() {
        // The sample-rate slot shows "..".
        return this.placeholderShort;
    }

    @Override
    public String getName() {
        return this.placeholderDuration;
    }

    @Override
    public String getTrackNumber() {
        // The track number reads placeholderFolder and so shows "..".
        return this.placeholderFolder;
    }

    @Override
    public String getYear() {
        return this.placeholderChannels;
    }

    @Override
    public String getAlbum() {
        return this.placeholderTitle;
    }

    @Override
    public String getArtist() {
        return this.placeholderPath;
    }

    @Override
    public String getDiscNo() {
        return this.placeholderCount;
    }

    @Override
    public String getDisplayName() {
        return this.placeholderComment;
    }

    @Override
    public String getPlayCount() {
        // Play count shows the two-dot form.
        return this.placeholderPlayCount;
    }

    @Override
    public String getSizeText() {
        return this.placeholderSize;
    }

    @Override
    public String getPathText() {
        return this.placeholderName;
    }

    @Override
    public String getFileName() {
        return this.placeholderGenre;
    }

    @Override
    public String getParentFolderName() {
        return this.placeholderMime;
    }

    @Override
    public String getFilePath() {
        return this.placeholderAlbum;
    }

    @Override
    public String getFormatName() {
        return this.placeholderFormat;
    }

    @Override
    public String getModifiedTime() {
        return this.placeholderDate;
    }
}
