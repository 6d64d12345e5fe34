package prirelor.gmmp.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The folders scanned for music when none were chosen: the music folder of each storage volume
 * the app can see, "|"-separated as the scan settings keep them.
 */
public class StorageUtils {
    private StorageUtils() {
    }

    public static String defaultScanFolders(Context context) {
        StringBuilder folders = new StringBuilder();
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        if (music != null) {
            folders.append(music.getAbsolutePath());
        }
        File[] appDirs = context.getExternalFilesDirs(null);
        if (appDirs != null) {
            for (File dir : appDirs) {
                if (dir == null) {
                    continue;
                }
                // .../Android/data/<package>/files -> the volume's root
                String path = dir.getAbsolutePath();
                int index = path.indexOf("/Android/data/");
                if (index > 0) {
                    String volumeMusic = path.substring(0, index) + "/" + Environment.DIRECTORY_MUSIC;
                    if (folders.indexOf(volumeMusic) < 0) {
                        if (folders.length() > 0) {
                            folders.append('|');
                        }
                        folders.append(volumeMusic);
                    }
                }
            }
        }
        return folders.toString();
    }
}
