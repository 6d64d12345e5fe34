/*
 * Two shared AliasedField constants for the album artist name and id, each built from an
 * ArtistColumn and two column strings.
 */
package app.query;

public final class AlbumArtistAliases {
    public static final AliasedField getAliasedAlbumArtistField() {
        return aliasedAlbumArtistField;
    }

    public static final AliasedField getAliasedAlbumArtistIdField() {
        return aliasedAlbumArtistIdField;
    }

    /**
     * The getters return these same instances on every call.
     */
    public static final AliasedField aliasedAlbumArtistField = new AliasedField(ArtistColumn.ARTIST, "albumartist", "albumartists.artist");
    public static final AliasedField aliasedAlbumArtistIdField = new AliasedField(ArtistColumn.ID, "albumartist_id", "albumartists.artist_id");
}
