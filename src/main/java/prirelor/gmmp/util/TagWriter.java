package prirelor.gmmp.util;

import android.content.Context;
import android.media.MediaScannerConnection;

import prirelor.gmmp.events.TrackUpdateEvent;

/**
 * Writes a file's tags through a save task, then lets the media store and the player know the
 * file changed.
 */
public class TagWriter {
    private TagWriter() {
    }

    public static void save(Context context, String filename, Runnable saveTask) {
        saveTask.run();
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{filename}, null, null);
        TrackUpdateEvent.post(filename);
    }
}
