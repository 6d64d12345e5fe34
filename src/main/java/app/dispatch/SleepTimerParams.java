/*
 * Immutable value pairing a sleep timer's length in minutes with the finishAfterPlaying flag;
 * equals and hashCode both compare the two fields.
 */
package app.dispatch;

public final class SleepTimerParams {
    public final int minutes;
    public final boolean finishAfterPlaying;

    public SleepTimerParams(int minutes, boolean finishAfterPlaying) {
        this.minutes = minutes;
        this.finishAfterPlaying = finishAfterPlaying;
    }

    @Override
    public int hashCode() {
        // Uses the same 1231 and 1237 constants as Boolean.hashCode. For example, (10, true)
        // hashes to 310 + 1231 = 1541.
        return (this.minutes * 31) + (this.finishAfterPlaying ? 1231 : 1237);
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            return (obj instanceof SleepTimerParams) && this.minutes == ((SleepTimerParams) obj).minutes && this.finishAfterPlaying == ((SleepTimerParams) obj).finishAfterPlaying;
        }
        return true;
    }

    @Override
    public String toString() {
        return "SleepTimerParams(minutes=" + this.minutes + ", finishAfterPlaying=" + this.finishAfterPlaying + ")";
    }
}
