/*
 * Declares a source of the available playlists as Track2 items.
 */
package app.player3;

import app.media.Track2;

import java.util.List;

public interface PlaylistProvider {

  List<Track2> getPlaylists();

}
