/*
 * Each constant carries its SQL column name, which getFname returns when query code builds clauses
 * against this link table.
 */
package app.links;

import app.query.NamedField;

/**
 * Columns of the artist_albums link table.
 */
public enum ArtistAlbumColumn implements NamedField {
    ARTIST_ID("artist_id"),
    ALBUM_ID("album_id"),
    ID("id");

    private final String fname;

    ArtistAlbumColumn(String fname) {
        this.fname = fname;
    }

    @Override
    public String getFname() {
        return fname;
    }
}
