package data.model;

import java.util.Date;

import app.media.Playable;
import provider.PayloadProvider;

/**
 * A row of the tracks table: track_name, track_no, disc_no, album_id, track_year,
 * track_duration (ms), song_rating, playcount, skipcount, track_uri (the file path),
 * track_date_added, track_last_played, track_date_updated, track_placeholder and song_id.
 * The songId is 0 until the row is inserted.
 */
public final class Track2 implements PayloadProvider {

    public long songId;

    public String title;

    public int trackNo;

    public int discNo;

    public long albumId;

    public int year;

    public int duration;

    public int rating;

    public int playCount;

    public int skipCount;

    /** The file path of the track. */
    public String uri;

    public Date dateAdded;

    public Date lastPlayed;

    /** When the file was last read into the library. */
    public Date dateUpdated;

    /** 1 for a row kept for a file that is not there (yet), 0 otherwise. */
    public int placeholder;

    public Track2(String title, int trackNo, int discNo, long albumId, int year, int duration,
            int rating, int playCount, int skipCount, String uri, Date dateAdded, Date lastPlayed,
            Date dateUpdated, int placeholder) {
        this.title = title;
        this.trackNo = trackNo;
        this.discNo = discNo;
        this.albumId = albumId;
        this.year = year;
        this.duration = duration;
        this.rating = rating;
        this.playCount = playCount;
        this.skipCount = skipCount;
        this.uri = uri;
        this.dateAdded = dateAdded;
        this.lastPlayed = lastPlayed;
        this.dateUpdated = dateUpdated;
        this.placeholder = placeholder;
    }

    /** The row as a playable track (the fields the row keeps; artist and album are not joined in). */
    @Override
    public Playable getPayload() {
        app.media.Track2 track = new app.media.Track2(songId);
        track.name = title != null ? title : "";
        track.trackNo = trackNo;
        track.duration = duration;
        track.filePath = uri != null ? uri : "";
        track.rating = rating;
        track.playCount = playCount;
        if (dateAdded != null) {
            track.dateAdded = dateAdded;
        }
        if (lastPlayed != null) {
            track.lastPlayed = lastPlayed;
        }
        return track;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Track2)) {
            return false;
        }
        Track2 track = (Track2) other;
        return songId == track.songId && trackNo == track.trackNo && discNo == track.discNo
                && albumId == track.albumId && year == track.year && duration == track.duration
                && rating == track.rating && playCount == track.playCount
                && skipCount == track.skipCount && placeholder == track.placeholder
                && java.util.Objects.equals(title, track.title)
                && java.util.Objects.equals(uri, track.uri)
                && java.util.Objects.equals(dateAdded, track.dateAdded)
                && java.util.Objects.equals(lastPlayed, track.lastPlayed)
                && java.util.Objects.equals(dateUpdated, track.dateUpdated);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(songId, title, uri);
    }

    @Override
    public String toString() {
        return title;
    }
}
