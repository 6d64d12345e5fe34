/*
 * Holds the fixed folder strings that MediaPaths.pathFor hands out. Each one is built once per
 * instance by joining a base root with a subfolder name that ends in a slash.
 */
package app.storage;

import app.paths.BaseDirectories;
import app.text.NameUtils;
import java.io.File;

public final class StoragePaths {
    /** The file a placeholder entry stands on: the app's primary storage folder. */
    public static final File DEFAULT_FILE = new File(BaseDirectories.primaryRoot);

    public final String root = BaseDirectories.primaryRoot;

    /**
     * Field initialisers run in declaration order, so root is already set when eqPresets reads it.
     */
    public final String eqPresets = NameUtils.concat(root, "eq_presets/");

    public final String androidEqPresets;

    public final String playlists;

    public final String smart;

    public final String albumArt;

    public final String artistArt;

    public final String extra;

    public StoragePaths() {
        // Android EQ presets are the only folder under the secondary root; every other folder sits
        // under root.
        this.androidEqPresets = NameUtils.concat(BaseDirectories.secondaryRoot, "android-eq/");
        this.playlists = NameUtils.concat(root, "playlists/");
        this.smart = NameUtils.concat(root, "smart/");
        this.albumArt = NameUtils.concat(root, "albumart/");
        this.artistArt = NameUtils.concat(root, "artistart/");
        this.extra = NameUtils.concat(root, "x/");
    }
}
