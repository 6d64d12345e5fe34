package prirelor.gmmp.activities;

/**
 * Shows the lyrics found for the new track (on the screen's thread).
 */
public class LyricsUpdater implements Runnable {
    private final LyricsActivity activity;

    public LyricsUpdater(LyricsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!activity.isFinishing()) {
            activity.showLyrics();
        }
    }
}
