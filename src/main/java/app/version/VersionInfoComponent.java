/*
 * Produces a space-separated "name/version" description of library versions. The set given at
 * construction is formatted once and cached. getDescription then appends any versions currently
 * held in the VersionRegistry, formatted the same way.
 */
package app.version;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

public final class VersionInfoComponent implements VersionDescriber {
    public final VersionRegistry store;
    public final String versionString;

    public VersionInfoComponent(Set<VersionRecord> set, VersionRegistry store) {
        this.versionString = describeVersions(set);
        this.store = store;
    }

    /**
     * Entries follow the set's iteration order, and a space goes only between entries; for
     * example, {a/1, b/2} gives "a/1 b/2", and an empty set gives "".
     */
    public static String describeVersions(Set<VersionRecord> set) {
        StringBuilder sb = new StringBuilder();
        Iterator it = set.iterator();
        while (it.hasNext()) {
            VersionRecord version = (VersionRecord) it.next();
            sb.append(version.getLibraryName());
            sb.append('/');
            sb.append(version.getVersion());
            if (it.hasNext()) {
                sb.append(' ');
            }
        }
        return sb.toString();
    }

    @Override
    public final String getDescription() {
        VersionRegistry registry = this.store;
        Set unmodifiableSet;
        synchronized (registry.versions) {
            unmodifiableSet = Collections.unmodifiableSet(registry.versions);
        }
        // With no registered versions the cached string is returned as is; otherwise a space and
        // the registry's entries follow, for example "a/1" and {c/3} give "a/1 c/3".
        if (unmodifiableSet.isEmpty()) {
            return this.versionString;
        }
        return this.versionString + ' ' + describeVersions(this.store.getRegisteredVersions());
    }
}
