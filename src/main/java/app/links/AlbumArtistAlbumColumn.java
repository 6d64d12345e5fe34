/*
 * Supplies, through getFname, the lowercase SQL column name for each constant, so query code can
 * name these link columns without raw strings.
 */
package app.links;

import app.query.NamedField;

/**
 * Columns of the albumartist_albums link table.
 */
public enum AlbumArtistAlbumColumn implements NamedField {
    ARTIST_ID("artist_id"),
    ALBUM_ID("album_id"),
    ID("id");

    private final String fname;

    AlbumArtistAlbumColumn(String fname) {
        this.fname = fname;
    }

    @Override
    public String getFname() {
        return fname;
    }
}
