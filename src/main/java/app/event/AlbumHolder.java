/*
 * Immutable wrapper that holds one Playable in a field named album.
 */
package app.event;

import app.media.Playable;

public final class AlbumHolder {
    public final Playable album;
    public AlbumHolder(Playable t) {
        album=t;
    }
}
