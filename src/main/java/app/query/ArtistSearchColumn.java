/*
 * NamedField constants with the same six artist column names as ArtistColumn, in the same order.
 */
package app.query;

public enum ArtistSearchColumn implements NamedField {
    DATE_ADDED("artist_date_added"),
    RATING("artist_rating"),
    ARTIST("artist"),
    ARTIST_SORT("artist_sort"),
    ART("artist_art"),
    ID("artist_id");

    private final String fname;

    ArtistSearchColumn(String fname) {
        this.fname = fname;
    }

    @Override
    public String getFname() {
        return fname;
    }
}
