/*
 * The track side is named song_id in SQL though its constant is TRACK_ID; getFname returns that
 * stored name for queries.
 */
package app.links;

import app.query.NamedField;

/**
 * Columns of the composer_tracks link table.
 */
public enum ComposerTrackColumn implements NamedField {
    COMPOSER_ID("composer_id"),
    TRACK_ID("song_id"),
    ID("id");

    private final String fname;

    ComposerTrackColumn(String fname) {
        this.fname = fname;
    }

    @Override
    public String getFname() {
        return fname;
    }
}
