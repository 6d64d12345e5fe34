package app.query;

/**
 * Both fields are built once at class load. Every caller shares those instances.
 */
public final class AlbumArtistAliases {
    public static final AliasedField getAliasedAlbumArtistField() {
        return AliasedAlbumArtistField;
    }

    public static final AliasedField getAliasedAlbumArtistIdField() {
        return AliasedAlbumArtistIdField;
    }

    private static final AliasedField AliasedAlbumArtistField;
    private static final AliasedField AliasedAlbumArtistIdField;

    static {
        AliasedAlbumArtistField = new AliasedField(ArtistColumn.ARTIST, "albumartist", "albumartists.artist");
        AliasedAlbumArtistIdField = new AliasedField(ArtistColumn.ID, "albumartist_id", "albumartists.artist_id");
    }
}
