package app.compat3;

/** The helpers that differ by platform version, made once (reading it makes sure they exist). */
public final class PlatformSupport {
    public static final PlatformSupport implementation = new PlatformSupport();

    private PlatformSupport() {
    }
}
