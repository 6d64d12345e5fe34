/*
 * Starts the launcher, plays a silent file and shares it twice through the share action's list
 * dialog, once as text and once as the file. Each time it checks the send intent wrapped in the
 * chooser. The helper first drains the activities started earlier, so the chooser it reads is the
 * one the share started.
 */
package app.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static prirelor.gmmp.playback.service.PlayingService.await;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.internal.list.PlainListDialogAdapter;
import com.afollestad.materialdialogs.list.DialogListExtKt;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import app.event.CurrentTrackEvent;
import prirelor.gmmp.Launcher;
import prirelor.gmmp.data.database.TestLibrary;
import prirelor.gmmp.playback.service.PlayingService;

/**
 * Share the playing track, from the share action of the now playing screen: as a text
 * naming its artist and title, or as the audio file itself, offered to other apps through the
 * program's file provider.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTrackTest {
    @Rule public TemporaryFolder dir = new TemporaryFolder();

    /**
     * choice is the dialog row: 0 shares as text, 1 as the file. Returns the send intent that the
     * chooser wraps.
     */
    private static Intent share(Activity activity, int choice) throws Exception {
        // Activities started before (the start's permission request) are not the share's.
        while (Shadows.shadowOf(activity.getApplication()).getNextStartedActivity() != null) { }
        new ShareOption(() -> activity).execute();
        // The dialog appears asynchronously, so the row is clicked only once the dialog is
        // showing.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((PlainListDialogAdapter) DialogListExtKt.getListAdapter(dialog)).itemClicked(choice);
        // Peeking waits without consuming, so the following get still returns the chooser.
        await(() -> Shadows.shadowOf(activity.getApplication()).peekNextStartedActivity() != null);
        Intent chooser = Shadows.shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // EXTRA_INTENT holds the inner ACTION_SEND intent that the chooser offers to other apps.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void playingTrackIsSharedAsTextOrAsItsFile() throws Exception {
        Activity activity = Launcher.start();
        File song = TestLibrary.silentMp3(dir.newFile("song.mp3"), 200);
        PlayingService.playFile(song);

        Intent text = share(activity, 0);
        assertEquals(Intent.ACTION_SEND, text.getAction());
        assertEquals("text/plain", text.getType());
        app.media.Track2 playing = EventBus.getDefault().getStickyEvent(CurrentTrackEvent.class).currentTrack;
        // The text must quote artist and title as 'artist - title', taken from the sticky current
        // track event.
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT), text.getStringExtra(Intent.EXTRA_TEXT).contains("'" + playing.artist + " - " + playing.name + "'"));

        Intent file = share(activity, 1);
        assertEquals("audio/*", file.getType());
        Uri uri = file.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // The file goes out as a content URI of the program's own provider. Its authority is the
        // package name plus .provider, and its path ends with the file's path.
        assertEquals(activity.getPackageName() + ".provider", uri.getAuthority());
        assertTrue(uri.toString(), uri.getPath().endsWith(song.getPath()));
    }
}
