/*
 * Drives the home-screen widgets with Robolectric's AppWidgetManager shadow. A 4x2 widget is
 * configured through its setup activity, and a 4x1 widget is polled until it shows the playing
 * title. One button click is checked for the service intent it sends. Tracks are then played and
 * enqueued through command broadcasts, and a Next click is passed to the running service by hand.
 * Each time, the helpers at the end wait until the 4x2 widget's two text lines show the expected
 * position and title.
 */
package app.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

import androidx.appcompat.widget.Toolbar;

import app.core.ServiceConnections;
import app.media.Track2;
import app.media3.MediaActions;
import app.smartplaylist.SmartPlaylist;
import app.scanner.LibraryScanTest;
import prirelor.gmmp.R;
import prirelor.gmmp.playback.service.MusicService;
import prirelor.gmmp.playback.service.ServiceTests;
import prirelor.gmmp.ui.widget.WidgetSetupActivity;
import prirelor.gmmp.widgets.Widget4x1Provider;
import prirelor.gmmp.widgets.Widget4x2Provider;

/** A placed home-screen widget shows the playing track and its buttons send commands to the music service. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    @Test
    public void theWidgetShowsThePlayingTrackAndSendsItsButtons() throws Exception {
        Context c = LibraryScanTest.startWithMusic(music -> {
            File f = new File(music, "song.mp3");
            LibraryScanTest.save(LibraryScanTest.mp3Tag(f, "Widget Song", "Widget Singer", null));
            LibraryScanTest.playable(f);
        }).getApplicationContext();
        ShadowAppWidgetManager widgets = Shadows.shadowOf(AppWidgetManager.getInstance(c));

        // Before anything plays, a 4x2 widget is added; the home screen opens its setup (the provider's configure
        // activity). Text lines hands back "%ps% / %tt%" over "%tr%", then OK.
        int id2 = widgets.createWidget(Widget4x2Provider.class, R.layout.widget_4x2_layout_img);
        // The shadow manager gets a provider info for the new id before the configure activity is
        // built for that same id.
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(c, Widget4x2Provider.class);
        info.initialLayout = R.layout.widget_4x2_layout_img;
        widgets.putWidgetInfo(id2, info);
        Activity setup = Robolectric.buildActivity(WidgetSetupActivity.class, new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id2)).setup().get();
        // The click starts an activity for result; the test answers it at once with two text lines
        // separated by a newline.
        setup.findViewById(R.id.setupEdit).performClick();
        Intent lines = Shadows.shadowOf(setup).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(setup).receiveResult(lines, Activity.RESULT_OK, new Intent().putExtra("metadataSelectModel", "%ps% / %tt%\n%tr%"));
        ((Toolbar) setup.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.dialog_positive, 0);

        // At this point the library holds only "Widget Song", the title the 4x1 widget is then
        // expected to show.
        MediaActions.dispatchArtworkAction(c, new SmartPlaylist(), 0);

        int id = widgets.createWidget(Widget4x1Provider.class, R.layout.widget_4x1_constraint);
        TextView line = null;
        // Up to 300 rounds of 50 ms each; getViewFor can return null before the widget is
        // rendered, and line keeps the last view seen so the assertions report it.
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
        // Started services were cleared just before, so this is the intent sent by the click and
        // not an earlier start.
        Intent sent = Shadows.shadowOf((Application) c).getNextStartedService();
        assertEquals(MusicService.class.getName(), sent.getComponent().getClassName());
        assertEquals(3, sent.getIntExtra("command", -1));
        assertEquals(id, sent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));

        // Five more tracks (T1..T5) in the library, whose files another app hands over.
        List<Track2> songs = ServiceTests.addTracks(5);

        // The first file is played and three more enqueued, as another app does with the command broadcasts.
        c.sendBroadcast(new Intent("prirelor.gmmp.command.PLAY_FILE").putExtra("filename", songs.get(0).filePath));
        // Counting from 1 to 3 enqueues three more songs after the played one, four entries in
        // all, so the expected lines are "1 / 4" and "T1".
        for (int i = 1; i < 4; i++) c.sendBroadcast(new Intent("prirelor.gmmp.command.ENQUEUE_FILE").putExtra("filename", songs.get(i).filePath));
        awaitLines(widgets, id2, "1 / 4", "T1");

        // The widget's Next (command 4) reaches the service as the system starts it; then a fifth is enqueued.
        Shadows.shadowOf((Application) c).clearStartedServices();
        widgets.getViewFor(id2).findViewById(R.id.widget_control_button_4).performClick();
        // The recorded start intent is passed to onStartCommand by hand with flags 0 and start id
        // 2, which moves playback to entry 2 of 4.
        ServiceConnections.getConnection().service.onStartCommand(Shadows.shadowOf((Application) c).getNextStartedService(), 0, 2);
        awaitLines(widgets, id2, "2 / 4", "T2");
        c.sendBroadcast(new Intent("prirelor.gmmp.command.ENQUEUE_FILE").putExtra("filename", songs.get(4).filePath));
        // The fifth enqueue raises the count to 5 while T2 keeps playing.
        awaitLines(widgets, id2, "2 / 5", "T2");
    }

    /**
     * Both lines must equal the expected strings exactly; a widget with no view yet gives null,
     * which never matches.
     */
    private static void awaitLines(ShadowAppWidgetManager widgets, int id, String first, String second) throws Exception {
        ServiceTests.await(() -> first.equals(text(widgets, id, R.id.widget_text_0)) && second.equals(text(widgets, id, R.id.widget_text_1)));
    }

    private static String text(ShadowAppWidgetManager widgets, int id, int line) {
        View v = widgets.getViewFor(id);
        // String.valueOf turns the TextView's CharSequence into a String so that awaitLines can
        // compare it with equals.
        return v == null ? null : String.valueOf(((TextView) v.findViewById(line)).getText());
    }
}
