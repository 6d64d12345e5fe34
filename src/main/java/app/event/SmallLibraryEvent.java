/*
 * Immutable event that carries a track count. Two events are equal when their counts match.
 */
package app.event;

import app.support.KeyUtils;

public final class SmallLibraryEvent {
    public final int size;
    public SmallLibraryEvent(int num_tracks) {
        super();
        this.size=num_tracks;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SmallLibraryEvent)) return false;
        return size == ((SmallLibraryEvent) o).size;
    }

    @Override
    public int hashCode() {
        // The count itself serves as the hash, so equal sizes hash alike; for example, size 12
        // hashes to 12.
        return size;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("SmallLibraryEvent(size=");
        return KeyUtils.appendAndGet(builder, size, ")");
    }
}
