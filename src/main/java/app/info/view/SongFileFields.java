/*
 * Exposes a library Track's data as ListCollector fields, mostly by turning Track values into
 * decimal text. The file-based fields (type, name and folder) share one File, built from song.path
 * the first time any of them is read, through FileInfoSupplier kind 0. Two positions are kept
 * apart: getPosition gives the track's effective track number, while ps gives the list index
 * passed in.
 */
package app.info.view;

import app.helpers.MediaQueries;
import app.media.Track;
import app.media2.FileUtils;
import app.support.CommonUtils;
import app.util.AppUtils;
import app.util6.SynchronizedLazyImpl;

import java.io.File;

// Field values of a library track, with its position in the list; the file is resolved lazily from its path.
public final class SongFileFields extends ListCollector {
    public final Track song;
    public final int index;
    /**
     * Holds the File for song.path. It is not built until a file-based getter asks for it, so
     * getters such as getAlbum never create a File.
     */
    public final SynchronizedLazyImpl fileLazy;

    public SongFileFields(Track track, int index) {
        this.song = track;
        this.index = index;
        // this is handed over before the constructor finishes, but the supplier reads song only
        // when the lazy value is first requested, after song is already set.
        this.fileLazy = CommonUtils.newLazyState(new FileInfoSupplier(this, 0));
    }

    @Override // app.info.view.ListCollector
    public String getAlbum() {
        return this.song.album;
    }

    @Override // app.info.view.ListCollector
    public String getAlbumArtist() {
        String str;
        Track track = this.song;
        // An empty album artist counts as absent and falls back to the artist sort key.
        // albumArtist must be non-null, since length() is called on it.
        if (track.albumArtist.length() > 0) {
            str = track.albumArtist;
        } else {
            str = null;
        }
        if (str == null) {
            return MediaQueries.artistSortKey(track);
        }
        return str;
    }

    @Override // app.info.view.ListCollector
    public String getAlbumYear() {
        return String.valueOf(this.song.year);
    }

    @Override // app.info.view.ListCollector
    public String getArtist() {
        return MediaQueries.artistSortKey(this.song);
    }

    @Override // app.info.view.ListCollector
    public String getComposer() {
        String str = this.song.composer;
        // A null composer becomes an empty string, so callers always get non-null text here.
        if (str == null) {
            return "";
        }
        return str;
    }

    @Override // app.info.view.ListCollector
    public String getDiscNo() {
        return String.valueOf(this.song.discNo);
    }

    @Override // app.info.view.ListCollector
    public String getDuration() {
        // The duration goes through AppUtils.formatDuration rather than being printed as a raw
        // number.
        return AppUtils.formatDuration(this.song.duration);
    }

    @Override // app.info.view.ListCollector
    public String getFileType() {
        return FileUtils.getFileType((File) this.fileLazy.getValue());
    }

    @Override // app.info.view.ListCollector
    public String getFileName() {
        return ((File) this.fileLazy.getValue()).getName();
    }

    @Override // app.info.view.ListCollector
    public String getFolderName() {
        String name;
        File parentFile = ((File) this.fileLazy.getValue()).getParentFile();
        // A path with no parent directory, such as plain "a.mp3", has no parent File, so the
        // folder name is empty.
        if (parentFile != null && (name = parentFile.getName()) != null) {
            return name;
        }
        return "";
    }

    @Override // app.info.view.ListCollector
    public String getFullPath() {
        return this.song.path;
    }

    @Override // app.info.view.ListCollector
    public String getGenre() {
        return this.song.genre;
    }

    @Override // app.info.view.ListCollector
    public String getModifiedTime() {
        // Milliseconds of addedDate as decimal text; addedDate must be non-null.
        return String.valueOf(this.song.addedDate.getTime());
    }

    @Override // app.info.view.ListCollector
    public String getPlayCount() {
        return String.valueOf(this.song.playCount);
    }

    @Override // app.info.view.ListCollector
    public String getPosition() {
        // Unlike ps, this gives the track's effective track number, not where the row sits in the
        // list.
        return String.valueOf(this.song.getEffectiveTrackNo());
    }

    /** %ps%: the list position, not the track number getPosition gives. */
    @Override // app.info.view.ThemeMode
    public String ps() {
        return String.valueOf(this.index);
    }

    @Override // app.info.view.ListCollector
    public String getRating() {
        return String.valueOf(this.song.rating);
    }

    @Override // app.info.view.ListCollector
    public String getSkipCount() {
        return String.valueOf(this.song.skipCount);
    }

    @Override // app.info.view.ListCollector
    public String getTrackName() {
        return this.song.name;
    }

    @Override // app.info.view.ListCollector
    public String getTrackNo() {
        return String.valueOf(this.song.trackNo);
    }

    @Override // app.info.view.ListCollector
    public String getYear() {
        return String.valueOf(this.song.year);
    }
}
