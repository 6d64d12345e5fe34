package app.event;

/**
 * Asks the main screen to find the installed lyrics apps for track (a track with a path) and then
 * open the lyrics, or let the user pick an app first.
 */
public final class LoadLyricProvidersEvent extends TextHolder {
    public final Object track;

    public LoadLyricProvidersEvent(Object track) {
        this.track = track;
    }
}
