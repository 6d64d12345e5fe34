package prirelor.gmmp.ui.main.dummy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.scanner.LibraryScanTest;

/** Job 40: the launcher's "shuffle" shortcut starts the shortcut screen, which shuffles the whole library into the queue. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutsTest {

    @Test
    public void theShuffleShortcutQueuesTheLibrary() throws Exception {
        Activity main = LibraryScanTest.startWithSongs("Blue Moon|Singer|Songs", "Red Sky|Singer|Songs");
        Intent shortcut = new Intent(Intent.ACTION_VIEW).setClass(main, ShortcutsActivity.class).putExtra("command", "shuffle");
        Activity screen = Robolectric.buildActivity(ShortcutsActivity.class, shortcut).setup().get();
        assertTrue("the shortcut screen shows nothing and closes", screen.isFinishing());

        String queue = "";
        for (int i = 0; i < 50 && queue.split("\n").length < 2; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            queue = LibraryScanTest.query(main, "SELECT track_name FROM queue_table JOIN tracks ON queue_track_id = song_id ORDER BY track_name");
        }
        assertEquals("Blue Moon\nRed Sky\n", queue);
    }
}
