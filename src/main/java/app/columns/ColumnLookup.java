package app.columns;

import app.query.AlbumColumn;
import app.query.ArtistSearchColumn;
import app.query.NamedField;
import app.query.TrackColumn;

import java.util.Arrays;
import java.util.List;

/**
 * The track columns that sorting a file list needs from the library (besides id and path), by
 * sort mode (see SortOrders): 0 album, 1 artist, 3 title, 4 disc and track number, 22 rating.
 * Other modes sort on the files themselves and need none (null).
 */
public final class ColumnLookup {
    private ColumnLookup() {
    }

    public static List<NamedField> getColumns(int sortMode) {
        switch (sortMode) {
            case 0:
                return Arrays.asList(AlbumColumn.ALBUM, TrackColumn.NUMBER, TrackColumn.NAME, ArtistSearchColumn.ARTIST);
            case 1:
                return Arrays.asList(ArtistSearchColumn.ARTIST, AlbumColumn.ALBUM);
            case 3:
                return Arrays.asList(TrackColumn.NAME);
            case 4:
                return Arrays.asList(TrackColumn.DISC_NO, TrackColumn.NUMBER);
            case 22:
                return Arrays.asList(TrackColumn.RATING);
            default:
                return null;
        }
    }
}
