/*
 * Watches a path with Android's FileObserver and posts the observer itself to the default EventBus
 * whenever a file or folder there is moved or created or deleted.
 */
package app.folderbrowser;

import android.os.FileObserver;

import app.helpers.LogTagged;
import org.greenrobot.eventbus.EventBus;

public final class LibraryFileObserver extends FileObserver implements LogTagged {
    @Override // app.helpers.LogTagged
    public final String getLogTag() {
        return LogTagged.LogTagDefaults.getLogTag(this);
    }

    @Override // android.os.FileObserver
    public final void onEvent(int i, String str) {
        // ALL_EVENTS keeps only the event bits, so a folder creation that arrives as CREATE plus a
        // high flag bit still equals 256; 64, 128, 256 and 512 are FileObserver's MOVED_FROM,
        // MOVED_TO, CREATE and DELETE.
        int i2 = i & FileObserver.ALL_EVENTS;
        if (i2 == 64 || i2 == 128 || i2 == 256 || i2 == 512) {
            EventBus.getDefault().post(this);
        }
    }

    public LibraryFileObserver(String str, int i) {
        super(str, i);
    }
}
