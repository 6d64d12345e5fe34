/*
 * A Runnable that builds a LyricDetailsScreen, stores the file name and the current-lyrics flag in
 * its arguments bundle, and posts the screen on the default EventBus.
 */
package app.action;

import app.nav.screens.LyricDetailsScreen;
import app.nav.screens.NavigationEntry;
import org.greenrobot.eventbus.EventBus;

public final class LyricsOpenTask implements Runnable {
    public final String filename;

    public final boolean showLyrics;

    public LyricsOpenTask(String filename, boolean showLyrics) {
        this.filename = filename;
        this.showLyrics = showLyrics;
    }

    @Override
    public final void run() {
        EventBus eventBus = EventBus.getDefault();
        NavigationEntry lyricDetailsScreen = new LyricDetailsScreen();
        // The arguments are filled before posting, because subscribers may receive the screen as
        // soon as post is called.
        lyricDetailsScreen.arguments.putString("filename", filename);
        lyricDetailsScreen.arguments.putBoolean("currentLyrics", this.showLyrics);
        eventBus.post(lyricDetailsScreen);
    }
}
