/*
 * Carries one of two shapes of a smart playlists load: the list of playlists, or a single playlist
 * with its tracks. Each constructor fills its own fields and sets the others to null, so a reader
 * tells the shapes apart by which fields are null.
 */
package prirelor.gmmp.loaders;

import prirelor.gmmp.core.ITrack;
import prirelor.gmmp.data.playlist.SmartPlaylistFile;

import java.util.ArrayList;

/**
 * A loaded smart playlists page: the smart playlists, or one smart playlist with its tracks.
 */
public class SmartPlaylistsResult extends LoadResult {
    public final ArrayList<SmartPlaylistFile> playlists;
    public final SmartPlaylistFile smartPlaylist;
    public final ArrayList<ITrack> smartPlaylistTracks;

    public SmartPlaylistsResult(ArrayList<SmartPlaylistFile> playlists) {
        this.playlists = playlists;
        this.smartPlaylist = null;
        this.smartPlaylistTracks = null;
    }

    public SmartPlaylistsResult(SmartPlaylistFile smartPlaylist, ArrayList<ITrack> tracks) {
        this.playlists = null;
        this.smartPlaylist = smartPlaylist;
        this.smartPlaylistTracks = tracks;
    }
}
