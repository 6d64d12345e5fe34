/*
 * Adapts one file's AudioTag and a date-added value to TrackSource. The name getters pass tag
 * fields through. toTrackNew builds the row for a file seen the first time, and toTrack rebuilds
 * it from the tag while carrying over the stored row's history.
 */
package app.library.link;

import java.util.Date;

import data.model.Track2;

import app.tags.AudioTag;

public final class TagTrackSource implements TrackSource {
    public final AudioTag tag;
    /**
     * Read only by toTrackNew; toTrack keeps the stored row's date added instead.
     */
    public final Date dateAdded;

    public TagTrackSource(AudioTag audioTag, Date date) {
        this.tag = audioTag;
        this.dateAdded = date;
    }

    @Override
    public final Track2 toTrack(long albumId, Track2 track2) {
        // Keeps the stored id, play and skip counts, date added and last played. The tag rating
        // wins only when above 0: tag rating 0 with stored rating 4 keeps 4. The modified date
        // becomes now. A file without a disc number counts as disc 1.
        Track2 track = new Track2(this.tag.getTrackName(), this.tag.getTrackNo(), (this.tag.getDiscNumber() != null ? this.tag.getDiscNumber().intValue() : 1), albumId, this.tag.getYear(), this.tag.getLength(), this.tag.getRating() > 0 ? this.tag.getRating() : track2.rating, track2.playCount, track2.skipCount, this.tag.getFilename(), track2.dateAdded, track2.lastPlayed, new Date(), 0);
        // The constructor call carries no id, so the stored songId is copied in afterwards to tie
        // the result to the existing row.
        track.songId = track2.songId;
        return track;
    }

    @Override
    public final String getFilename() {
        return this.tag.getFilename();
    }

    @Override
    public final Track2 toTrackNew(long albumId) {
        // Fresh history: zero play and skip counts, last played at the epoch, modified now, and
        // the tag rating taken as is, even 0.
        return new Track2(this.tag.getTrackName(), this.tag.getTrackNo(), (this.tag.getDiscNumber() != null ? this.tag.getDiscNumber().intValue() : 1), albumId, this.tag.getYear(), this.tag.getLength(), this.tag.getRating(), 0, 0, this.tag.getFilename(), this.dateAdded, new Date(0L), new Date(), 0);
    }

    @Override
    public final String getAlbumArtist() {
        return this.tag.getAlbumArtist();
    }

    @Override
    public final String getAlbumArtistSort() {
        return this.tag.getAlbumArtistSort();
    }

    @Override
    public final String getArtist() {
        return this.tag.getArtist();
    }

    @Override
    public final String getArtistSort() {
        return this.tag.getArtistSort();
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
