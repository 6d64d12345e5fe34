package app.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.media3.MediaActions;
import app.smartplaylist.SmartPlaylist;
import app.storage.MediaPaths;
import app.tags.AudioTag;
import app.tags.AudioTagCache;
import io.reactivex.rxjava3.schedulers.Schedulers;
import prirelor.gmmp.R;
import prirelor.gmmp.playback.service.MusicService;
import prirelor.gmmp.widgets.Widget4x1Provider;

/** Job 39: a placed home-screen widget shows the playing track and its buttons send commands to the music service. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    static Activity start() throws Exception {
        java.lang.reflect.Method m = Class.forName("prirelor.gmmp.Launcher").getDeclaredMethod("start");
        m.setAccessible(true);
        return (Activity) m.invoke(null);
    }

    static void awaitScanThread() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        Schedulers.single().scheduleDirect(done::countDown);
        done.await(60, TimeUnit.SECONDS);
    }

    @Test
    public void theWidgetShowsThePlayingTrackAndSendsItsButtons() throws Exception {
        CountDownLatch hold = new CountDownLatch(1);
        Schedulers.single().scheduleDirect(() -> { try { hold.await(60, TimeUnit.SECONDS); } catch (InterruptedException e) { } });
        Context c = start().getApplicationContext();
        File f = new File(String.valueOf(MediaPaths.musicDirectories().iterator().next()), "song.mp3");
        f.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(f)) {
            byte[] frame = new byte[417];
            frame[0] = (byte) 0xFF; frame[1] = (byte) 0xFB; frame[2] = (byte) 0x90; frame[3] = (byte) 0x44;
            for (int i = 0; i < 200; i++) o.write(frame);
        }
        AudioTag tag = AudioTagCache.factory.createTag(f.getPath());
        tag.setTrackName("Widget Song");
        tag.setArtist("Widget Singer");
        if (!tag.save()) throw new IOException("tag not saved");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        hold.countDown();
        awaitScanThread();
        MediaActions.dispatchArtworkAction(c, new SmartPlaylist(), 0);

        ShadowAppWidgetManager widgets = Shadows.shadowOf(AppWidgetManager.getInstance(c));
        int id = widgets.createWidget(Widget4x1Provider.class, R.layout.widget_4x1_constraint);
        TextView line = null;
        for (int i = 0; i < 100; i++) {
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
