package app.event;

/**
 * Posted when a file the program was about to change can't be written (for example one on a
 * removable card without storage access); the main screen tells the user or asks for access.
 */
public final class FileErrorEvent {
    public final String path;

    public FileErrorEvent(String path) {
        this.path = path;
    }

    public FileErrorEvent() {
        this(null);
    }
}
