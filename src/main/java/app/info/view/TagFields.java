/*
 * Presents an AudioTag as ListCollector fields. Tag-level values such as album, bitrate or rating
 * come straight from the tag, while file name, type, folder, full path and size come from a
 * SmartPlaylistInfoItem built over the tag's file name. Numeric tag values are turned into decimal
 * text, and the track name falls back to the file name when the tag has none.
 */
package app.info.view;

import app.files.LocalFile;
import app.helpers.MediaQueries;
import app.tags.AudioTag;
import app.util.AppUtils;

import java.io.File;

// Field values read from an audio tag; file details come from the tagged file.
public final class TagFields extends ListCollector {

    public final AudioTag tag;
    /**
     * Built once from the tag's file name; only the file-based getters read it.
     */
    public final SmartPlaylistInfoItem fileFields;

    public TagFields(AudioTag audioTag) {
        this.tag = audioTag;
        // The LocalFile gets null as its second argument, and its File is made from the name the
        // tag reports.
        this.fileFields = new SmartPlaylistInfoItem(new LocalFile(new File(audioTag.getFilename()), null));
    }

    @Override // app.info.view.ListCollector
    public String getAlbum() {
        return this.tag.getAlbum();
    }

    @Override // app.info.view.ListCollector
    public String getAlbumArtist() {
        return this.tag.getAlbumArtist();
    }

    @Override // app.info.view.ListCollector
    public String getArtist() {
        return MediaQueries.artistSortKeyNoCase(this.tag);
    }

    @Override // app.info.view.ListCollector
    public String getBitrate() {
        return String.valueOf(this.tag.getBitrate());
    }

    @Override // app.info.view.ListCollector
    public String getChannelCount() {
        return String.valueOf(this.tag.getChannelCount());
    }

    @Override // app.info.view.ListCollector
    public String getComment() {
        return this.tag.getComment();
    }

    @Override // app.info.view.ListCollector
    public String getComposer() {
        return MediaQueries.composerSortKey(this.tag);
    }

    @Override // app.info.view.ListCollector
    public String getDiscNo() {
        // getDiscNumber returns an object whose toString gives the text, unlike the numeric
        // getters, which go through String.valueOf.
        return this.tag.getDiscNumber().toString();
    }

    @Override // app.info.view.ListCollector
    public String getDuration() {
        return AppUtils.formatDuration(this.tag.getLength());
    }

    @Override // app.info.view.ListCollector
    public String getFileName() {
        // Reads the name from the LocalFile source directly, which relies on source being the
        // LocalFile set in the constructor.
        return ((LocalFile) this.fileFields.source).getFileName();
    }

    @Override // app.info.view.ListCollector
    public String getFileType() {
        return this.fileFields.getFileType();
    }

    @Override // app.info.view.ListCollector
    public String getFolderName() {
        return this.fileFields.getFolderName();
    }

    @Override // app.info.view.ListCollector
    public String getFullPath() {
        return this.fileFields.getFullPath();
    }

    @Override // app.info.view.ListCollector
    public String getGenre() {
        return MediaQueries.genreSortKey(this.tag);
    }

    @Override // app.info.view.ListCollector
    public String getLyrics() {
        return this.tag.getLyrics();
    }

    @Override // app.info.view.ListCollector
    public String getRating() {
        return String.valueOf(this.tag.getRating());
    }

    @Override // app.info.view.ListCollector
    public String getSampleRate() {
        return String.valueOf(this.tag.getSampleRate());
    }

    @Override // app.info.view.ListCollector
    public String getSizeKb() {
        return this.fileFields.getSizeKb();
    }

    @Override // app.info.view.ListCollector
    public String getTrackName() {
        String trackName = this.tag.getTrackName();
        // An empty tag title is replaced by getFileName(), and a non-empty title is returned as
        // is; the tag title must not be null, since length() is called on it.
        if (trackName.length() == 0) {
            return getFileName();
        }
        return trackName;
    }

    @Override // app.info.view.ListCollector
    public String getTrackNo() {
        return String.valueOf(this.tag.getTrackNo());
    }

    @Override // app.info.view.ListCollector
    public String getYear() {
        return String.valueOf(this.tag.getYear());
    }
}
