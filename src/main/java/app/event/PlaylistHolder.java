/*
 * Immutable wrapper that holds one FullTrack in a field named playlist.
 */
package app.event;

import app.media.FullTrack;

public final class PlaylistHolder {
    public final FullTrack playlist;
    public PlaylistHolder(FullTrack t) {
        playlist=t;
    }
}
