package prirelor.gmmp.data.model;

import android.net.Uri;

/**
 * One track of a cue sheet as a queue entry: a part of the audio file, from startMillis for the
 * track's duration.
 */
public class CueSheetTrack extends MediaTrack {
    private final int startMillis;

    public CueSheetTrack(Uri audioUri, String title, String artist, String album, int trackNo, int year,
                         int duration, int startMillis) {
        super(-1L, audioUri);
        this.title = title != null ? title : "";
        this.artist = artist != null ? artist : "";
        this.album = album != null ? album : "";
        this.trackNo = trackNo;
        this.year = year;
        this.duration = duration;
        this.startMillis = startMillis;
        this.loaded = true;
    }

    public int getStartMillis() {
        return startMillis;
    }

    /**
     * The same file alone does not make the same cue track: the start must match too.
     */
    @Override
    public boolean matches(MediaTrack other) {
        return super.matches(other) && other instanceof CueSheetTrack
                && ((CueSheetTrack) other).startMillis == startMillis;
    }
}
