/*
 * getFname returns each constant's stored SQL name; TRACK_ID resolves to song_id, matching the
 * other track link tables.
 */
package app.links;

import app.query.NamedField;

/**
 * Columns of the genre_tracks link table.
 */
public enum GenreTrackColumn implements NamedField {
    GENRE_ID("genre_id"),
    TRACK_ID("song_id"),
    ID("id");

    private final String fname;

    GenreTrackColumn(String fname) {
        this.fname = fname;
    }

    @Override
    public String getFname() {
        return fname;
    }
}
