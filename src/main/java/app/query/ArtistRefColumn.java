/*
 * Four artist columns as NamedField constants, with the same names as ArtistColumn minus sort and
 * art.
 */
package app.query;

public enum ArtistRefColumn implements NamedField {
    DATE_ADDED("artist_date_added"),
    RATING("artist_rating"),
    ARTIST("artist"),
    ID("artist_id");

    private final String fname;

    ArtistRefColumn(String fname) {
        this.fname = fname;
    }

    @Override
    public String getFname() {
        return fname;
    }
}
