/*
 * Conditional column that yields Various when more than one distinct artist id is counted, and
 * otherwise the artist column, under the aliased album artist name.
 */
package app.query;

import app.links.ArtistTrackColumn;

public final class VariousArtistsField extends ConditionalField {
    public VariousArtistsField() {
        super(new CountAggregateField(new DistinctQueryField(ArtistTrackColumn.ARTIST_ID)), ">", 1, "Various", ArtistColumn.ARTIST, AlbumArtistAliases.getAliasedAlbumArtistField());
    }

    @Override
    public boolean equals(Object obj) {
        // Every instance is built from the same constants, so any two are equal, and hashCode uses
        // the class to match.
        if (this != obj) {
            Class cls = VariousArtistsField.class;
            Class otherClass = obj != null ? obj.getClass() : null;
            if (!cls.equals(otherClass)) {
                return false;
            }
        }

        return true;
    }

    @Override
    public int hashCode() {
        return VariousArtistsField.class.hashCode();
    }
}
