/*
 * Immutable event with a single start flag. Two events are equal whenever their flags match.
 */
package app.event;

import app.helpers.TaskHelpers;

public final class ProgressBarEvent {
    public final boolean start;
    public ProgressBarEvent(boolean b) {
        this.start=b;}
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ProgressBarEvent)) return false;
        return start == ((ProgressBarEvent) o).start;
    }
    @Override
    public int hashCode() {
        // Returns 1231 for true and 1237 for false, the same values Boolean.hashCode returns.
        return start ? 1231 : 1237;
    }
    @Override
    public String toString(){
        return TaskHelpers.appendAndGet(new StringBuilder("ProgressBarEvent(start="), start, ")");
    }
}
