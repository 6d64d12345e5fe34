package prirelor.gmmp.data.playlist;

import android.content.Context;
import android.preference.PreferenceManager;

import java.io.File;

/**
 * Playlist file data that can be read again, with the encoding set in the preferences.
 */
public class ContextLoadablePlaylistFileData extends PlaylistFileData {
    public ContextLoadablePlaylistFileData(File file) {
        super(file);
    }

    public void reload(Context context) {
        setEncoding(PreferenceManager.getDefaultSharedPreferences(context).getString("playlist_encoding", "UTF-8"));
        readTracks();
    }
}
