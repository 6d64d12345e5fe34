/*
 * Album columns as NamedField constants; getFname returns each constant's fixed column name.
 */
package app.query;

public enum AlbumColumn implements NamedField {
    DATE_ADDED("album_date_added"),
    ALBUM("album"),
    RATING("album_rating"),
    ART("album_art"),
    YEAR("album_year"),
    /**
     * album_id is also the name of TrackColumn.ALBUM_ID.
     */
    ID("album_id"),
    ALBUM_SORT("album_sort");

    private final String fname;

    AlbumColumn(String fname) {
        this.fname = fname;
    }

    @Override
    public String getFname() {
        return fname;
    }
}
