/*
 * Starts, on construction, a lowest-priority thread that opens its own scanner database, runs
 * cleanDb on it and closes it in a finally block; release interrupts that thread.
 */
package prirelor.gmmp.data.cleanup;

import android.content.Context;

import prirelor.gmmp.data.art.ArtDatabase;
import prirelor.gmmp.util.Logger;

/**
 * Removes from the scanner's database, in the background once the service has started, the
 * tracks whose files are gone.
 */
public class DatabaseCleaner {
    private Thread worker;

    public DatabaseCleaner(final Context context) {
        final Context appContext = context.getApplicationContext();
        worker = new Thread(() -> {
            ArtDatabase database = new ArtDatabase(appContext);
            try {
                int removed = database.cleanDb();
                if (removed > 0) {
                    Logger.info("DatabaseCleaner", removed + " missing tracks removed");
                }
            } catch (RuntimeException e) {
                // Runtime exceptions from the cleanup are logged rather than thrown out of the
                // thread.
                Logger.error("DatabaseCleaner", "Cleaning failed: " + e);
            } finally {
                database.close();
            }
        }, "DatabaseCleaner");
        worker.setPriority(Thread.MIN_PRIORITY);
        worker.start();
    }

    public void release() {
        if (worker != null) {
            worker.interrupt();
            // Clearing the field makes a second release do nothing.
            worker = null;
        }
    }
}
