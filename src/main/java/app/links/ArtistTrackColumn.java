/*
 * getFname gives each constant's SQL column; TRACK_ID maps to song_id, so SQL must use getFname
 * rather than the constant name.
 */
package app.links;

import app.query.NamedField;

/**
 * Columns of the artist_tracks link table.
 */
public enum ArtistTrackColumn implements NamedField {
    ARTIST_ID("artist_id"),
    TRACK_ID("song_id"),
    ID("id");

    private final String fname;

    ArtistTrackColumn(String fname) {
        this.fname = fname;
    }

    @Override
    public String getFname() {
        return fname;
    }
}
