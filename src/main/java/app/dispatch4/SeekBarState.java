/*
 * Holds the progress a user set on a seek bar. Equality and hash depend only on userProgress, and
 * toString wraps that number in a labelled text.
 */
package app.dispatch4;

import app.helpers.DeviceInfo;

public final class SeekBarState {
    public int userProgress;

    @Override
    public String toString() {
        return DeviceInfo.buildStringWithInt(this.userProgress, "SeekBarStateImpl(seekBarUserProgress=", ")");
    }

    @Override
    public final boolean equals(Object other) {
        return this == other || ((other instanceof SeekBarState) && this.userProgress == ((SeekBarState) other).userProgress);
    }

    @Override
    public final int hashCode() {
        return Integer.hashCode(this.userProgress);
    }
}
