/*
 * Track columns as NamedField constants with fixed column names; not all of the names carry a
 * track_ prefix.
 */
package app.query;

public enum TrackColumn implements NamedField {
    DURATION("track_duration"),
    NUMBER("track_no"),
    URI("track_uri"),
    /**
     * song_id is also used by BookmarkColumn.TRACK_ID.
     */
    ID("song_id"),
    NAME("track_name"),
    RATING("song_rating"),
    YEAR("track_year"),
    DATE_ADDED("track_date_added"),
    LAST_PLAYED("track_last_played"),
    PLACEHOLDER("track_placeholder"),
    PLAYCOUNT("playcount"),
    SKIPCOUNT("skipcount"),
    DISC_NO("disc_no"),
    /**
     * album_id is also the name of AlbumColumn.ID.
     */
    ALBUM_ID("album_id"),
    DATE_UPDATED("track_date_updated");

    private final String fname;

    TrackColumn(String fname) {
        this.fname = fname;
    }

    @Override
    public String getFname() {
        return fname;
    }
}
