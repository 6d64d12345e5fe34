/*
 * Immutable pair of a Playable and an int index; the constructor takes the index first.
 */
package app.event;

import app.media.Playable;

public final class AlbumIndexEvent {
    public final Playable album;
    public final int index;

    public AlbumIndexEvent(int i, Playable obj) {
        album = obj;
        index = i;
    }
}
