/*
 * Immutable pairing of a library name with its version string. The version is required: a null one
 * is reported and then fails construction. Equality is by name and version against any
 * VersionRecord, and hashCode mixes the same two strings.
 */
package app.version;

import app.support.ErrorLogger;
import app.support.KeyUtils;

public final class LibraryVersion extends VersionRecord {
    public final String libraryName;
    public final String version;

    public LibraryVersion(String libraryName, String version) {
        this.libraryName = libraryName;
        if (version != null) {
            this.version = version;
        } else {
            ErrorLogger.reportNull("Null version");
            // throw null raises a NullPointerException, so no instance with a null version is ever
            // created.
            throw null;
        }
    }

    @Override
    public final String getLibraryName() {
        return this.libraryName;
    }

    @Override
    public final String getVersion() {
        return this.version;
    }

    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Any VersionRecord implementation with the same name and version compares equal, not only
        // another LibraryVersion.
        if (!(obj instanceof VersionRecord)) {
            return false;
        }
        VersionRecord other = (VersionRecord) obj;
        String name = this.libraryName;
        String otherName = other.getLibraryName();
        if (!name.equals(otherName) || !this.version.equals(other.getVersion())) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // The name hash is XORed with 1000003 and multiplied by it, wrapping on int overflow, then
        // XORed with the version hash; for example, with name hash 0 the result is 1000003 *
        // 1000003, wrapped, XORed with the version hash.
        return this.version.hashCode() ^ ((this.libraryName.hashCode() ^ 1000003) * 1000003);
    }

    public final String toString() {
        return KeyUtils.finish(new StringBuilder("LibraryVersion{libraryName=").append(this.libraryName).append(", version="), this.version, "}");
    }
}
