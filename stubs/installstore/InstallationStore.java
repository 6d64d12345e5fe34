// Stand-in for firebase-installations' PersistedInstallation (not served): keeps the entry in memory.
package installstore;

public class InstallationStore {
    public enum RegistrationStatus {
        ATTEMPT_MIGRATION,
        NOT_GENERATED,
        UNREGISTERED,
        REGISTERED,
        REGISTER_ERROR
    }

    public InstallationEntry entry = new InstallationEntry();

    public InstallationEntry readEntry() {
        return entry;
    }
}
