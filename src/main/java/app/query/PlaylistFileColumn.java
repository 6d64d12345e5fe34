/*
 * Playlist file columns as NamedField constants: a URI, a display name and an id.
 */
package app.query;

public enum PlaylistFileColumn implements NamedField {
    URI("playlist_file_uri"),
    DISPLAY_NAME("playlist_file_display_name"),
    ID("playlist_file_id");

    private final String fname;

    PlaylistFileColumn(String fname) {
        this.fname = fname;
    }

    @Override
    public String getFname() {
        return fname;
    }
}
