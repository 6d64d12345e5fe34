/*
 * Watches a path and posts this observer itself to the default EventBus when a file there is moved
 * out, moved in, created or deleted.
 */
package app.galnetix;

import android.os.FileObserver;

import app.helpers.LogTagged;
import org.greenrobot.eventbus.EventBus;

public final class FileChangeObserver extends FileObserver implements LogTagged {

    public FileChangeObserver(String path, int mask) {
        super(path, mask);
    }

    @Override
    public final String getLogTag() {
        return LogTagged.LogTagDefaults.defaultTag(this);
    }

    @Override
    public final void onEvent(int event, String path) {
        // Moved from, moved to, created or deleted
        int what = event & 0x0FFF;
        // Masking with 0x0FFF drops flag bits such as the directory flag, so these four events
        // also match for directories.
        if (what == 64 || what == 128 || what == 256 || what == 512) {
            EventBus.getDefault().post(this);
        }
    }
}
