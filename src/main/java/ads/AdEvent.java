package ads;

/**
 * An event of an ad session that is passed on to the session's script.
 */
public final class AdEvent {
    public final String name;

    public AdEvent(String name) {
        this.name = name;
    }
}
