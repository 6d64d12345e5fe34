/*
 * Holds a non-null name, and equality, hash and text form all come from that name; a null name is
 * reported and then rejected by throw null, which raises NullPointerException.
 */
package app.event2;

import app.support.ErrorLogger;

import app.support.KeyUtils;

public final class Encoding {
    public final String name;

    public Encoding(String str) {
        if (str != null) {
            this.name = str;
        } else {
            ErrorLogger.reportNull("name is null");
            throw null;
        }
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Encoding)) {
            return false;
        }
        return this.name.equals(((Encoding) obj).name);
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Example: the name "a" hashes to 97, and 97 ^ 1000003 gives 999970.
        return this.name.hashCode() ^ 1000003;
    }

    @Override // java.lang.Object
    public final String toString() {
        return KeyUtils.concat(new StringBuilder("Encoding{name=\""), this.name, "\"}");
    }
}
