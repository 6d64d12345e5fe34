package app.lyrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.media.LyricLine;

/** Job 51: lyrics are shown line by line, synced when the text is LRC. */
@RunWith(RobolectricTestRunner.class)
public class LrcParserTest {
    @Test
    public void syncedLyricsComeOutInTimeOrder() {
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
        assertEquals(0, lines.get(1).getTimeMs());
        // Only metadata tags, no times: falls back to plain lines, tags kept as text.
        LrcParser tags = new LrcParser("[ar:Someone]\nwords");
        assertEquals(2, tags.parse().size());
        assertFalse(tags.getHasTimestamps());
        assertEquals(-1, tags.parseTimestampMillis("ar:Someone"));
        assertEquals(62500, tags.parseTimestampMillis("01:02.50"));
    }
}
