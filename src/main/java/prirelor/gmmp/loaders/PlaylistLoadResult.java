package prirelor.gmmp.loaders;

import android.database.Cursor;

import prirelor.gmmp.data.model.MediaTrack;
import prirelor.gmmp.data.playlist.PlaylistFileData;

import java.util.ArrayList;

/**
 * A loaded playlists page: the playlist files (cursor: _id, name, path), or one playlist file
 * with its tracks.
 */
public class PlaylistLoadResult extends LoadResult {
    public final Cursor cursor;
    public final PlaylistFileData playlistFile;
    public final ArrayList<MediaTrack> tracks;

    public PlaylistLoadResult(Cursor cursor) {
        this.cursor = cursor;
        this.playlistFile = null;
        this.tracks = null;
    }

    public PlaylistLoadResult(PlaylistFileData playlistFile, ArrayList<MediaTrack> tracks) {
        this.cursor = null;
        this.playlistFile = playlistFile;
        this.tracks = tracks;
    }
}
