// Stand-in for firebase-installations' FirebaseInstallationsException (not served).
package installations;

public class InstallationException extends Exception {
    public InstallationException() {
        super("Installations are not available in this build");
    }
}
