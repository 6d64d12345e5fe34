// Stand-in for firebase-installations' CrossProcessLock (not served): a lock that is never held.
package installations;

import android.content.Context;

public final class ProcessLock {
    /** No lock file is used: gives null, as the library does when the lock cannot be taken. */
    public static ProcessLock acquire(Context context) {
        return null;
    }

    public void release() {
    }
}
