package app.headset;

/**
 * What a media key press does once MediaButtonRouter has resolved it.
 */
public interface HeadsetAction {
    void perform();
}
