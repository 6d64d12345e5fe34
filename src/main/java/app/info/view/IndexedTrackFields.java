/*
 * Adapts a FileEntry to the ListCollector fields by forwarding each getter to a delegate picked
 * once in the constructor, while supplying the list position itself. An entry that is a
 * SourceFileEntry is read through TagFields on its tag source, and any other entry goes through
 * SmartPlaylistInfoItem. Getters not overridden here, such as getSizeKb or getAlbumYear, come from
 * ListCollector itself, not from the delegate.
 */
package app.info.view;

import app.files.FileEntry;
import app.files.SourceFileEntry;

// Field values of a file entry, with its position in the list.
public final class IndexedTrackFields extends ListCollector {
    /**
     * Position in the list, which getPosition and ps report as plain decimal text; for example, 7
     * becomes "7".
     */
    public final int index;
    /**
     * Fixed at construction, so the entry's type is checked only once.
     */
    public final ListCollector delegate;

    public IndexedTrackFields(FileEntry fileEntry, int i5) {
        ListCollector smartPlaylistInfoItem;
        this.index = i5;
        // A SourceFileEntry is read through its tag, so fields such as bitrate and lyrics come
        // from tag data. The fallback works from the entry alone.
        if (fileEntry instanceof SourceFileEntry) {
            smartPlaylistInfoItem = new TagFields(((SourceFileEntry) fileEntry).source);
        } else {
            smartPlaylistInfoItem = new SmartPlaylistInfoItem(fileEntry);
        }
        this.delegate = smartPlaylistInfoItem;
    }

    /**
     * Each forwarding getter passes the delegate's text through unchanged.
     */
    @Override // app.info.view.ListCollector
    public String getAlbum() {
        return this.delegate.getAlbum();
    }

    @Override // app.info.view.ListCollector
    public String getAlbumArtist() {
        return this.delegate.getAlbumArtist();
    }

    @Override // app.info.view.ListCollector
    public String getArtist() {
        return this.delegate.getArtist();
    }

    @Override // app.info.view.ListCollector
    public String getBitrate() {
        return this.delegate.getBitrate();
    }

    @Override // app.info.view.ListCollector
    public String getChannelCount() {
        return this.delegate.getChannelCount();
    }

    @Override // app.info.view.ListCollector
    public String getComment() {
        return this.delegate.getComment();
    }

    @Override // app.info.view.ListCollector
    public String getComposer() {
        return this.delegate.getComposer();
    }

    @Override // app.info.view.ListCollector
    public String getDiscNo() {
        return this.delegate.getDiscNo();
    }

    @Override // app.info.view.ListCollector
    public String getDuration() {
        return this.delegate.getDuration();
    }

    @Override // app.info.view.ListCollector
    public String getFileType() {
        return this.delegate.getFileType();
    }

    @Override // app.info.view.ListCollector
    public String getFileName() {
        return this.delegate.getFileName();
    }

    @Override // app.info.view.ListCollector
    public String getFolderName() {
        return this.delegate.getFolderName();
    }

    @Override // app.info.view.ListCollector
    public String getFullPath() {
        return this.delegate.getFullPath();
    }

    @Override // app.info.view.ListCollector
    public String getGenre() {
        return this.delegate.getGenre();
    }

    @Override // app.info.view.ListCollector
    public String getLyrics() {
        return this.delegate.getLyrics();
    }

    /**
     * Ignores the delegate, so the position shown is this list index, not a track number.
     */
    @Override // app.info.view.ListCollector
    public String getPosition() {
        return String.valueOf(this.index);
    }

    /**
     * Gives the same value as getPosition here, whereas SongFileFields makes ps differ from
     * getPosition.
     */
    @Override // app.info.view.ThemeMode
    public String ps() {
        return getPosition();
    }

    @Override // app.info.view.ListCollector
    public String getRating() {
        return this.delegate.getRating();
    }

    @Override // app.info.view.ListCollector
    public String getSampleRate() {
        return this.delegate.getSampleRate();
    }

    @Override // app.info.view.ListCollector
    public String getTrackName() {
        return this.delegate.getTrackName();
    }

    @Override // app.info.view.ListCollector
    public String getTrackNo() {
        return this.delegate.getTrackNo();
    }

    @Override // app.info.view.ListCollector
    public String getYear() {
        return this.delegate.getYear();
    }
}
