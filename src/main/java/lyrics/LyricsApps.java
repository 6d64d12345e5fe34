/*
 * The fixed list of supported lyrics apps: QuickLyric first, then Musixmatch.
 */
package lyrics;

import app.collections.ArrayUtils;

import java.util.List;

public final class LyricsApps {
    public static final List<LyricsApp> apps = ArrayUtils.listOf(new LyricsApp[]{
            new QuickLyricApp(),
            new MusixmatchApp()
    });
}
