package app.scanner;

import app.storage.MediaPaths;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The scan folders used when none are chosen (pref scanner_scanFolders): the music folders of the
 * device's storage roots.
 */
public final class ScanDefaults {
    public static Set<String> defaultFolders() {
        Set<String> folders = new LinkedHashSet<>();
        for (Object folder : MediaPaths.musicDirectories()) {
            folders.add(String.valueOf(folder));
        }
        return folders;
    }
}
