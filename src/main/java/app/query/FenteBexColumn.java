/*
 * NamedField constants whose column names all start with auto_dj: a track position, a track id and
 * an id.
 */
package app.query;

public enum FenteBexColumn implements NamedField {
    TRACK_POSITION("auto_dj_position"),
    TRACK_ID("auto_dj_track_id"),
    ID("auto_dj_id");

    private final String fname;

    FenteBexColumn(String fname) {
        this.fname = fname;
    }

    @Override
    public String getFname() {
        return fname;
    }
}
