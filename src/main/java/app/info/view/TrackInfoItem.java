/*
 * Exposes a Track2 through the ListCollector getters, with several slots carrying other fields.
 * The disc count shows sortOrder, the sample rate shows the flags, the year shows the bitrate, the
 * disc number shows the play count, the play count shows the media type and the format shows the
 * normalized folder. The path, file-name and parent-folder getters share one File, held by a lazy
 * holder built from FileOrTaskSupplier kind 0 with this item as owner.
 */
package app.info.view;

import app.helpers.MediaQueries;
import app.helpers.TextUtils2;
import app.media.Track2;
import app.media2.FileUtils;
import app.support.CommonUtils;
import app.util.AppUtils;
import app.util6.SynchronizedLazyImpl;

import java.io.File;

public final class TrackInfoItem extends ListCollector {
    public final Track2 source;
    public final SynchronizedLazyImpl file;

    public TrackInfoItem(Track2 source) {
        this.source = source;
        // The supplier receives this item as its owner, after source is already set.
        this.file = CommonUtils.newLazyState(new FileOrTaskSupplier(this, 0));
    }

    @Override
    public String getDiscCount() {
        return String.valueOf(this.source.sortOrder);
    }

    @Override
    public String getRatingText() {
        return String.valueOf(this.source.rating);
    }

    @Override
    public String getSampleRate() {
        return String.valueOf(this.source.flags);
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
        String albumArtist = this.source.sortAlbum;
        String value;
        // A non-empty sortAlbum wins, and an empty one falls back to MediaQueries.artistSortKey.
        // sortAlbum must be non-null, since length() is called on it.
        if (albumArtist.length() > 0) {
            value = albumArtist;
        } else {
            value = null;
        }
        return value == null ? MediaQueries.artistSortKey(this.source) : value;
    }

    @Override
    public String getDiscNo() {
        return String.valueOf(this.source.playCount);
    }

    @Override
    public String getDisplayName() {
        return MediaQueries.artistSortKey(this.source);
    }

    @Override
    public String getComment() {
        // sortArtist fills the comment slot after TextUtils2.normalizeSeparators runs with false;
        // a null sortArtist becomes "".
        String comment = this.source.sortArtist;
        if (comment != null) {
            comment = TextUtils2.normalizeSeparators(comment, false);
        } else {
            comment = null;
        }
        if (comment == null) {
            comment = "";
        }
        return comment;
    }

    @Override
    public String getPlayCount() {
        // The play-count slot shows the media type, while the real play count appears as the disc
        // number.
        return String.valueOf(this.source.mediaType);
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
        File parentFile = ((File) this.file.getValue()).getParentFile();
        // A File with no parent directory yields "".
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
        return this.source.filePath;
    }

    @Override
    public String getFormatName() {
        // The folder is normalized the same way as the comment and then shown as the format name.
        return TextUtils2.normalizeSeparators(this.source.folder, false);
    }

    @Override
    public String getModifiedTime() {
        // Shows the raw millisecond number from lastPlayed.getTime(); lastPlayed must be non-null.
        return String.valueOf(this.source.lastPlayed.getTime());
    }
}
