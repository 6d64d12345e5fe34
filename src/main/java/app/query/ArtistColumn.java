/*
 * Artist columns as NamedField constants, each returning its fixed column name from getFname.
 */
package app.query;

public enum ArtistColumn implements NamedField {
    DATE_ADDED("artist_date_added"),
    RATING("artist_rating"),
    ARTIST("artist"),
    ARTIST_SORT("artist_sort"),
    ART("artist_art"),
    /**
     * ArtistSearchColumn uses the same six names.
     */
    ID("artist_id");

    private final String fname;

    ArtistColumn(String fname) {
        this.fname = fname;
    }

    @Override
    public String getFname() {
        return fname;
    }
}
