/*
 * Bookmark columns as NamedField constants.
 */
package app.query;

public enum BookmarkColumn implements NamedField {
    TIME("bookmark_time"),
    ID("bookmark_id"),
    /**
     * Uses song_id, the same name as TrackColumn.ID.
     */
    TRACK_ID("song_id");

    private final String fname;

    BookmarkColumn(String fname) {
        this.fname = fname;
    }

    @Override
    public String getFname() {
        return fname;
    }
}
