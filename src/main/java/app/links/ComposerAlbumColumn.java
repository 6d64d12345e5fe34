/*
 * getFname returns the column name fixed at construction, letting query code refer to these link
 * columns through constants rather than strings.
 */
package app.links;

import app.query.NamedField;

/**
 * Columns of the composer_albums link table.
 */
public enum ComposerAlbumColumn implements NamedField {
    COMPOSER_ID("composer_id"),
    ALBUM_ID("album_id"),
    ID("id");

    private final String fname;

    ComposerAlbumColumn(String fname) {
        this.fname = fname;
    }

    @Override
    public String getFname() {
        return fname;
    }
}
