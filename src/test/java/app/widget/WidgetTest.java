package app.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.appwidget.AppWidgetManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

import app.media3.MediaActions;
import app.smartplaylist.SmartPlaylist;
import app.scanner.LibraryScanTest;
import prirelor.gmmp.R;
import prirelor.gmmp.playback.service.MusicService;
import prirelor.gmmp.widgets.Widget4x1Provider;

/** Job 39: a placed home-screen widget shows the playing track and its buttons send commands to the music service. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    @Test
    public void theWidgetShowsThePlayingTrackAndSendsItsButtons() throws Exception {
        Context c = LibraryScanTest.startWithMusic(music -> {
            File f = new File(music, "song.mp3");
            LibraryScanTest.save(LibraryScanTest.mp3Tag(f, "Widget Song", "Widget Singer", null));
            LibraryScanTest.playable(f);
        }).getApplicationContext();
        MediaActions.dispatchArtworkAction(c, new SmartPlaylist(), 0);

        ShadowAppWidgetManager widgets = Shadows.shadowOf(AppWidgetManager.getInstance(c));
        int id = widgets.createWidget(Widget4x1Provider.class, R.layout.widget_4x1_constraint);
        TextView line = null;
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper();
            View v = widgets.getViewFor(id);
            line = v == null ? null : v.findViewById(R.id.widget_text_0);
            if (line != null && line.getText().toString().contains("Widget Song")) break;
            Thread.sleep(50);
        }
        assertNotNull(line);
        assertEquals("Widget Song", line.getText().toString());

        // The middle button (play/pause, command 3) starts the music service with its command.
        Shadows.shadowOf((Application) c).clearStartedServices();
        widgets.getViewFor(id).findViewById(2131297452).performClick();
        Intent sent = Shadows.shadowOf((Application) c).getNextStartedService();
        assertEquals(MusicService.class.getName(), sent.getComponent().getClassName());
        assertEquals(3, sent.getIntExtra("command", -1));
        assertEquals(id, sent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
    }
}
