package prirelor.gmmp.data.playlist;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;

import prirelor.gmmp.util.StringUtil;

import java.io.File;

/**
 * Picks the reader for a playlist file by its extension (m3u/m3u8, pls, wpl).
 */
public class PlaylistFileFactory {
    private PlaylistFileFactory() {
    }

    /**
     * The reader for the file, or null for another type.
     */
    public static ILoadablePlaylistFile open(File file) {
        return open(file, null);
    }

    private static ILoadablePlaylistFile open(File file, String[] scanPaths) {
        String extension = StringUtil.getExtension(file.getName());
        if (extension == null) {
            return null;
        }
        switch (extension.toLowerCase()) {
            case "m3u":
            case "m3u8":
                return new M3UFile(file, scanPaths);
            case "pls":
                return new PLSFile(file, scanPaths);
            case "wpl":
                return new WPLFile(file, scanPaths);
            default:
                return null;
        }
    }

    /**
     * The reader for the file, looking for moved files in the scan folders.
     */
    public static ILoadablePlaylistFile CreatePlaylistFile(Activity activity, File file) {
        String scan = PreferenceManager.getDefaultSharedPreferences(activity).getString("file_scan_folders_string", "");
        return open(file, scan.length() > 0 ? scan.split("[|]") : null);
    }

    public static PlaylistFileData create(Context context, File file) {
        return new ContextLoadablePlaylistFileData(file);
    }
}
