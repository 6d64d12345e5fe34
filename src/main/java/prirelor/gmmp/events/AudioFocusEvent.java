package prirelor.gmmp.events;

import de.greenrobot.event.EventBus;

/**
 * Posted on every audio focus change, with the AudioManager focus code.
 */
public class AudioFocusEvent {
    private final int focus;

    public AudioFocusEvent(int focus) {
        this.focus = focus;
    }

    public int getFocus() {
        return focus;
    }

    public static void post(int focus) {
        EventBus.getDefault().post(new AudioFocusEvent(focus));
    }
}
