/*
 * Checks lyrics display and the LRC parser. The screen test writes an mp3 whose tag holds LRC
 * text, plays it, opens the lyrics page and polls the view tree for the line drawn in bold, then
 * opens the lyrics-app dialog. The parser tests feed LRC strings directly and check sort order,
 * millisecond times, lines with two time tags, untimed lines and the plain-text fallback.
 */
package app.lyrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.action.LyricsLoadAction;
import app.media.LyricLine;
import app.scanner.LibraryScanTest;
import app.tags.AudioTag;
import lyrics.LyricsApps;
import prirelor.gmmp.Launcher;
import prirelor.gmmp.LibraryFixture;
import prirelor.gmmp.R;
import prirelor.gmmp.playback.service.PlayingService;

/**
 * Lyrics are shown line by line, synced when the text is LRC: the lyrics page (opened by now
 * playing's "Load lyrics") marks the line being sung, and its menu offers the lyrics apps.
 */
@RunWith(RobolectricTestRunner.class)
public class LrcParserTest {
    /**
     * A fresh folder for each test method, so the mp3 written into it lasts only for that test.
     */
    @Rule public TemporaryFolder dir = new TemporaryFolder();

    /** The lyrics page's line with [text], or null. */
    static TextView line(View v, String text) {
        // Depth-first search from the given view: the first TextView whose whole text equals the
        // wanted text is returned, so a line repeated in the lyrics yields its earliest occurrence
        // in child order.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = line(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    static boolean marked(Activity a, String text) {
        // A missing line, a line with no typeface and a line in another style all give false,
        // which keeps the polling await going.
        TextView t = line(a.getWindow().getDecorView(), text);
        return t != null && t.getTypeface() != null && t.getTypeface().getStyle() == Typeface.BOLD;
    }

    @Test
    public void thePlayingLineIsMarkedAndALyricsAppIsOffered() throws Exception {
        Activity a = Launcher.start();
        File song = dir.newFile("sung.mp3");
        AudioTag tag = LibraryScanTest.mp3Tag(song, "Sung Song", "Singer", "Sung Album");
        // Three LRC lines at 0 s, 2 s and 60 s; the tag is saved before playFile so the played
        // file already carries them.
        tag.setLyrics("[00:00.00]first line\n[00:02.00]second line\n[01:00.00]third line\n");
        LibraryScanTest.save(tag);
        PlayingService.playFile(song);

        // The action runs directly with a null argument instead of through the now playing menu.
        new LyricsLoadAction(null).execute();
        // Past 2 s the second line is sung.
        PlayingService.await(() -> {
            // Each poll idles the looper 200 ms so the lyrics page can redraw before the bold
            // check.
            LibraryFixture.idle(200);
            return marked(a, "second line");
        });
        // Only the sung line is bold: once the second line is marked, the first is not.
        assertFalse(marked(a, "first line"));

        LibraryFixture.toolbarItem(a, R.id.action_lyrics_app);
        PlayingService.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        List<String> offered = LibraryFixture.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // Only the first entry of LyricsApps.apps has to appear among the dialog's texts.
        assertTrue(offered.toString(), offered.contains(LyricsApps.apps.get(0).getName()));
    }

    @Test
    public void syncedLyricsComeOutInTimeOrder() {
        // Lines arrive out of order and one carries two time tags: 00:02.50 is 2500 ms, 01:00.00
        // is 60000 ms and 01:30.00 is 90000 ms, so sorting yields first, second, chorus, chorus.
        LrcParser p = new LrcParser("[00:02.50]second\n[00:01.00]first\n[01:00.00][01:30.00]chorus\n");
        List<LyricLine> lines = p.parse();
        assertTrue(p.getHasTimestamps());
        assertEquals(4, lines.size());
        assertEquals("first", lines.get(0).getText());
        assertEquals(1000, lines.get(0).getTimeMs());
        assertEquals("second", lines.get(1).getText());
        assertEquals(2500, lines.get(1).getTimeMs());
        // A line with two time tags is shown at both times.
        assertEquals("chorus", lines.get(2).getText());
        assertEquals(60000, lines.get(2).getTimeMs());
        assertEquals(90000, lines.get(3).getTimeMs());
        assertEquals(3, lines.get(3).getLineNo());
    }

    @Test
    public void untimedLineAfterTimedOnesGoesJustBeforeTheNextTime() {
        // Line b has no time and sits between 1000 ms and 5000 ms, so it takes 5000 − 1 = 4999 ms,
        // which keeps it ahead of c after sorting.
        List<LyricLine> lines = new LrcParser("[00:01.00]a\nb\n[00:05.00]c").parse();
        assertEquals(3, lines.size());
        assertEquals("b", lines.get(1).getText());
        assertEquals(4999, lines.get(1).getTimeMs());
        assertEquals("c", lines.get(2).getText());
    }

    @Test
    public void plainTextAndTagOnlyTextAreShownAsPlainLines() {
        LrcParser plain = new LrcParser("one\ntwo");
        List<LyricLine> lines = plain.parse();
        assertFalse(plain.getHasTimestamps());
        assertEquals(2, lines.size());
        // Without any timestamps a line is given time 0.
        assertEquals(0, lines.get(1).getTimeMs());
        // Only metadata tags, no times: falls back to plain lines, tags kept as text.
        LrcParser tags = new LrcParser("[ar:Someone]\nwords");
        assertEquals(2, tags.parse().size());
        assertFalse(tags.getHasTimestamps());
        // A tag that is not a time gives -1, while 01:02.50 gives 60000 + 2000 + 500 = 62500 ms.
        assertEquals(-1, tags.parseTimestampMillis("ar:Someone"));
        assertEquals(62500, tags.parseTimestampMillis("01:02.50"));
    }
}
