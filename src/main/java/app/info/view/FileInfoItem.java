/*
 * Presents a CueTrack through the ListCollector getters, with several slots carrying other fields.
 * The rating text shows the bitrate, the track number shows the sample rate, the year shows the
 * channel count, the display name shows the genre and the size text shows the formatted duration.
 * source has no constructor argument, so it must be assigned before any getter runs.
 */
package app.info.view;

import app.cue.CueTrack;
import app.util.AppUtils;

import java.io.File;

public final class FileInfoItem extends ListCollector {

    public CueTrack source;

    public FileInfoItem() {
    }

    @Override
    public String getRatingText() {
        return String.valueOf(this.source.bitrate);
    }

    @Override
    public String getName() {
        // title must be non-null. An empty title falls back to the last segment of the path: title
        // "" with path "/music/a.flac" yields "a.flac".
        String displayName = this.source.title;
        return displayName.length() == 0 ?
                (new File(this.source.path)).getName() : displayName;
    }

    @Override
    public String getTrackNumber() {
        return String.valueOf(this.source.sampleRate);
    }

    @Override
    public String getYear() {
        return String.valueOf(this.source.channels);
    }

    @Override
    public String getAlbum() {
        return this.source.album;
    }

    @Override
    public String getArtist() {
        return this.source.artist;
    }

    @Override
    public String getDisplayName() {
        return this.source.genre;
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
    public String getFileName() {
        return this.source.path;
    }

    @Override
    public String getFormatName() {
        return this.source.format;
    }
}
