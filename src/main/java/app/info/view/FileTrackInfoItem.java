/*
 * Exposes a FullTrack through the ListCollector getters, turning numbers into strings. Several
 * slots carry other fields: the disc count shows the year, the sample rate shows the genre id, the
 * year shows the bitrate and the format shows the album artist. The path, file-name and
 * parent-folder getters share one File, held by the lazy holder and produced by
 * FileLazyInitializer kind 0 from source.path.
 */
package app.info.view;

import app.helpers.MediaQueries;
import app.media.FullTrack;
import app.media2.FileUtils;
import app.support.CommonUtils;
import app.util.AppUtils;
import app.util6.SynchronizedLazyImpl;

import java.io.File;

public final class FileTrackInfoItem extends ListCollector {

    public final FullTrack source;
    public final SynchronizedLazyImpl file;

    public FileTrackInfoItem(FullTrack source) {
        this.source = source;
        // The initializer gets this item as its owner and reads source.path when the holder's
        // value is requested.
        this.file = CommonUtils.newLazyState(new FileLazyInitializer(this, 0));
    }

    @Override
    public String getDiscCount() {
        return String.valueOf(this.source.year);
    }

    @Override
    public String getRatingText() {
        return String.valueOf(this.source.rating);
    }

    @Override
    public String getSampleRate() {
        return String.valueOf(this.source.genreId);
    }

    @Override
    public String getName() {
        return this.source.name;
    }

    @Override
    public String getTrackNumber() {
        return String.valueOf(this.source.trackNo);
    }

    @Override
    public String getYear() {
        return String.valueOf(this.source.bitrate);
    }

    @Override
    public String getAlbum() {
        return this.source.album;
    }

    @Override
    public String getArtist() {
        // The artist and display-name slots both show the same MediaQueries.artistSortKey value.
        return MediaQueries.artistSortKey(this.source);
    }

    @Override
    public String getDiscNo() {
        return String.valueOf(this.source.discNo);
    }

    @Override
    public String getDisplayName() {
        return MediaQueries.artistSortKey(this.source);
    }

    @Override
    public String getDurationText() {
        // Integer division by 1000 happens before formatting, so a sampleRate of 44100 is passed
        // on as 44.
        return AppUtils.formatDuration(this.source.sampleRate / 1000);
    }

    @Override
    public String getComment() {
        String comment = this.source.comment;
        // A null comment is shown as "".
        return comment == null ? "" : comment;
    }

    @Override
    public String getPlayCount() {
        return String.valueOf(this.source.playCount);
    }

    @Override
    public String getSizeText() {
        return AppUtils.formatDuration(this.source.duration);
    }

    @Override
    public String getPathText() {
        return FileUtils.toDisplayPath(
                (File) this.file.getValue()
        );
    }

    @Override
    public String getFileName() {
        return ((File) this.file.getValue()).getName();
    }

    @Override
    public String getParentFolderName() {
        // A File with no parent directory, such as a bare file name, yields "".
        File parentFile = ((File) this.file.getValue()).getParentFile();
        if (parentFile != null) {
            String name = parentFile.getName();
            if (name != null) {
                return name;
            }
        }
        return "";
    }

    @Override
    public String getFilePath() {
        return this.source.path;
    }

    @Override
    public String getFormatName() {
        return this.source.albumArtist;
    }

    @Override
    public String getModifiedTime() {
        // Shows the raw millisecond number from lastPlayed.getTime(), not a formatted date.
        // lastPlayed must be non-null.
        return String.valueOf(this.source.lastPlayed.getTime());
    }
}
