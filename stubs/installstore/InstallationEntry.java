// Stand-in for firebase-installations' PersistedInstallationEntry (not served).
package installstore;

public class InstallationEntry {
    /**
     * Mutable; the library's entry is immutable.
     */
    public String fid;
    public InstallationStore.RegistrationStatus registrationStatus = InstallationStore.RegistrationStatus.NOT_GENERATED;

    public InstallationStore.RegistrationStatus currentStatus() {
        return registrationStatus;
    }
}
