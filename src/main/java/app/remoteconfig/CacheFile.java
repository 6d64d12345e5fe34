/*
 * Handle to a named file in the app's private storage that can delete that file.
 */
package app.remoteconfig;

import android.content.Context;

import java.util.HashMap;

public final class CacheFile {

    public final Context context;

    public final String fileName;
    public static final HashMap<String, Object> locks = new HashMap<>();

    public CacheFile(Context context, String fileName) {
        this.context = context;
        this.fileName = fileName;
    }

    /**
     * Synchronized on this instance only, so two CacheFile objects for the same name do not
     * exclude each other.
     */
    public final synchronized void deleteCacheFile() {
        this.context.deleteFile(this.fileName);
    }
}
