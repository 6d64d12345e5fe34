/*
 * Genre columns as NamedField constants: date added, genre name and id.
 */
package app.query;

public enum GenreColumn implements NamedField {
    DATE_ADDED("genre_date_added"),
    GENRE("genre"),
    ID("genre_id");

    private final String fname;

    GenreColumn(String fname) {
        this.fname = fname;
    }

    @Override
    public String getFname() {
        return fname;
    }
}
