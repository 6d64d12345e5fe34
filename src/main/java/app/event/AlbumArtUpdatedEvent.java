package app.event;

/**
 * An album's art was changed (the album art selector applied a new picture); screens showing it reload it.
 */
public final class AlbumArtUpdatedEvent {
}
