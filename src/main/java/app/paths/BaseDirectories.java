package app.paths;

import android.os.Environment;

import java.io.File;

/**
 * The folders the program keeps its files in on shared storage: the "gmmp" folder (presets,
 * playlists, smart playlists, art, exports such as /gmmp/settings.xml and /gmmp/stats.xml).
 */
public final class BaseDirectories {
    private BaseDirectories() {
    }

    /** The "gmmp" folder at the top of shared storage, with a trailing slash. */
    public static final String primaryRoot =
            new File(Environment.getExternalStorageDirectory(), "gmmp").getAbsolutePath() + "/";

    /** The folder of the Android equalizer presets: the same "gmmp" folder. */
    public static final String secondaryRoot = primaryRoot;
}
