/*
 * Immutable event that carries the current Track2 and a refresh-only flag. Equality, hashing and
 * text output are all built from both fields.
 */
package app.event;

import app.helpers.TaskHelpers;
import app.media.Track2;

public final class CurrentTrackEvent {
    public final Track2 currentTrack;
    public final boolean refreshOnly;
    public CurrentTrackEvent(Track2 Track2, boolean onlyRefresh) {
        this.currentTrack = Track2;
        this.refreshOnly=onlyRefresh;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CurrentTrackEvent)) return false;
        CurrentTrackEvent other = (CurrentTrackEvent) o;
        // The track is dereferenced directly, and the comparison is delegated to Track2.equals.
        return currentTrack.equals(other.currentTrack) && refreshOnly == other.refreshOnly;
    }

    @Override
    public int hashCode() {
        // The flag adds Boolean's 1231 or 1237. For example, a track hash of 5 with refreshOnly
        // true gives 5*31+1231 = 1386.
        return currentTrack.hashCode() * 31 + (refreshOnly ? 1231 : 1237);
    }

    @Override
    public String toString() {
        return TaskHelpers.appendAndGet(new StringBuilder("CurrentTrackEvent(currentTrack=").append(currentTrack).append(", refreshOnly="), refreshOnly, ")");
    }
}
