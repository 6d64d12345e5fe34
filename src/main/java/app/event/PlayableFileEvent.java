/*
 * Immutable event that pairs an int action with a raw list of files. Equality and hashing compare
 * both fields.
 */
package app.event;

import java.util.ArrayList;

public final class PlayableFileEvent {
    public final int action ;
    public final ArrayList files;

    public PlayableFileEvent(int a, ArrayList f) {
        action=a;
        files=f;}

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PlayableFileEvent)) return false;
        PlayableFileEvent other = (PlayableFileEvent) o;
        // The file lists are compared with ArrayList.equals, which matches them element by element
        // in order.
        return action == other.action && files.equals(other.files);
    }

    /**
     * For example, a files hash of 4 with action 2 gives (4+2*31)*31 = 2046.
     */
    @Override
    public int hashCode() {
        // the trailing factor accounts for the always-null extra
        return (files.hashCode() + action * 31) * 31;
    }

    @Override
    public String toString() {
        return "PlayableFileEvent(action=" + action + ", files=" + files + ", extra=null)";
    }
}
