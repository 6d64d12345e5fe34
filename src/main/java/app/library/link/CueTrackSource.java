package app.library.link;

import java.util.Date;
import java.util.List;

import app.cue.CueTrack;
import app.tags.AudioTag;
import data.model.Track2;

/**
 * One track of a cue sheet. Its row is the sheet's path with the track's number (where the library
 * and the player look cue tracks up); title, number and performer come from the sheet, the rest from
 * the tag of the audio file the track plays from (the scanner puts the sheet's album fields in it).
 * It lasts until the next track's start, the last one until the end of the file.
 */
public final class CueTrackSource implements TrackSource {
    public final CueTrack track;
    public final String sheetPath;
    public final AudioTag tag;
    public final Date dateAdded;

    public CueTrackSource(CueTrack track, String sheetPath, AudioTag audioTag, Date date) {
        this.track = track;
        this.sheetPath = sheetPath;
        this.tag = audioTag;
        this.dateAdded = date;
    }

    /** The length in seconds, as the tag gives the file's. */
    public final int getLength() {
        List<Integer> starts = this.track.indexes;
        int next = starts.indexOf(this.track.index) + 1;
        int end = next < starts.size() ? starts.get(next) : this.tag.getLength() * 1000;
        return (end - this.track.index) / 1000;
    }

    @Override
    public final Track2 toTrack(long albumId, Track2 track2) {
        // As TagTrackSource: the stored id, counts, date added and last played stay.
        Track2 track = new Track2(this.track.title, this.track.number, (this.tag.getDiscNumber() != null ? this.tag.getDiscNumber().intValue() : 1), albumId, this.tag.getYear(), getLength(), this.tag.getRating() > 0 ? this.tag.getRating() : track2.rating, track2.playCount, track2.skipCount, this.sheetPath, track2.dateAdded, track2.lastPlayed, new Date(), 0);
        track.songId = track2.songId;
        return track;
    }

    @Override
    public final String getFilename() {
        return this.sheetPath;
    }

    @Override
    public final Track2 toTrackNew(long albumId) {
        return new Track2(this.track.title, this.track.number, (this.tag.getDiscNumber() != null ? this.tag.getDiscNumber().intValue() : 1), albumId, this.tag.getYear(), getLength(), this.tag.getRating(), 0, 0, this.sheetPath, this.dateAdded, new Date(0L), new Date(), 0);
    }

    @Override
    public final String getAlbumArtist() {
        return this.tag.getAlbumArtist();
    }

    @Override
    public final String getAlbumArtistSort() {
        return this.tag.getAlbumArtistSort();
    }

    /** The track's performer, else the album's artist (a name of the sheet is its own sort name). */
    @Override
    public final String getArtist() {
        return this.track.performer.isEmpty() ? this.tag.getAlbumArtist() : this.track.performer;
    }

    @Override
    public final String getArtistSort() {
        return "";
    }

    @Override
    public final String getComposer() {
        return this.tag.getComposer();
    }

    @Override
    public final String getComposerSort() {
        return this.tag.getComposerSort();
    }

    @Override
    public final String getGenre() {
        return this.tag.getGenre();
    }
}
