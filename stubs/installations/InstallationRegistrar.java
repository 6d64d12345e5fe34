// Stand-in for firebase-installations (FirebaseInstallations, not served): only the members the copied registration task calls; nothing is registered.
package installations;

import android.content.Context;

import installstore.InstallationEntry;
import installstore.InstallationStore;

public class InstallationRegistrar {
    public static final Object lock = new Object();

    public final App app;
    public final InstallationStore store = new InstallationStore();
    public final Utils utils = new Utils();

    public InstallationRegistrar(Context context) {
        this.app = new App(context);
    }

    /** Registration needs the installations server, which this build has not: always fails. */
    public InstallationEntry registerFid(InstallationEntry entry) throws InstallationException {
        throw new InstallationException();
    }

    /**
     * Always throws; the library fetches a new auth token from the server.
     */
    public InstallationEntry fetchAuthToken(InstallationEntry entry) throws InstallationException {
        throw new InstallationException();
    }

    public void notifyError(Exception e) {
    }

    public void saveEntry(InstallationEntry entry) {
        store.entry = entry;
    }

    public void onFidChanged(InstallationEntry old, InstallationEntry updated) {
    }

    public void setCachedFid(String fid) {
    }

    public void notifyStateReached(InstallationEntry entry) {
    }

    public static final class App {
        public final Context context;

        public App(Context context) {
            this.context = context;
        }

        public void ensureActive() {
        }
    }

    public static final class Utils {
        /**
         * Always false; the library checks the token's expiry time.
         */
        public boolean isTokenExpired(InstallationEntry entry) {
            return false;
        }
    }
}
