/*
 * Sends a MEDIA_PLAY_FROM_SEARCH intent to the running main screen and checks that the play queue
 * ends up holding only the track named in the query.
 */
package app.ui.actions;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.provider.MediaStore;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.scanner.LibraryScanTest;

/** "Play X" from the assistant (MEDIA_PLAY_FROM_SEARCH) puts the matching track in the play queue. */
@RunWith(RobolectricTestRunner.class)
public class VoiceSearchTest {

    @Test
    public void playFromSearchQueuesTheSpokenTrack() throws Exception {
        // Two songs are loaded, so the query must pick one of them and not simply queue the whole
        // library.
        Activity a = LibraryScanTest.startWithSongs("Blue Moon|Singer|Songs", "Red Sky|Singer|Songs");
        Intent spoken = new Intent(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH);
        // The query is lower case while the stored title is "Red Sky", and the assertion expects
        // it to match that title.
        spoken.putExtra(SearchManager.QUERY, "red sky");
        // The assistant's intent reaches the running (singleTask) main screen.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(a, spoken);

        String queue = "";
        // Sleeping lets background work run and idleMainLooper runs the posted main-thread tasks;
        // the loop ends at the first non-empty query result.
        for (int i = 0; i < 150 && queue.isEmpty(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            queue = LibraryScanTest.query(a, "SELECT track_name FROM queue_table JOIN tracks ON queue_track_id = song_id");
        }
        assertEquals("Red Sky\n", queue);
    }
}
