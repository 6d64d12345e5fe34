/*
 * Empties the image cache folder on a background thread when the preference is tapped. Nothing
 * happens if the cache has no instance.
 */
package prirelor.gmmp.activities;

import android.preference.Preference;
import android.widget.Toast;
import java.io.File;
import prirelor.gmmp.R;
import prirelor.gmmp.data.ImageCache;

/**
 * Deletes the downloaded album art in the image cache.
 */
public class ClearCacheClick implements Preference.OnPreferenceClickListener {
    private final PrefsActivity activity;

    public ClearCacheClick(PrefsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        final ImageCache cache = ImageCache.getInstance();
        if (cache != null) {
            // The recursive delete runs on a new thread, so the click handler does not block on
            // the file system.
            new Thread(() -> deleteTree(new File(cache.getCachePath()))).start();
            Toast.makeText(activity, R.string.done, Toast.LENGTH_SHORT).show();
        }
        return true;
    }

    /**
     * Deletes depth first: children go before their folder because File.delete fails on a
     * non-empty folder. listFiles returns null for a plain file, which ends the recursion. The
     * cache root itself is deleted last.
     */
    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }
}
