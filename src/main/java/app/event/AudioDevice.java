package app.event;

/**
 * The player's state as the last sticky SeekPosition reports it: 2 while playing, 0 before any
 * state was posted. Dock, power and widget handling check it before pausing or starting playback.
 */
public final class AudioDevice {
    private AudioDevice() {
    }

    public static int getState() {
        return SeekPosition.getPosition();
    }

    public static int currentType() {
        return getState();
    }
}
