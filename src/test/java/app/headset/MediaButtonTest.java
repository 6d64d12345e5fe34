package app.headset;

import static prirelor.gmmp.playback.service.ServiceTests.await;

import android.content.Intent;
import android.view.KeyEvent;

import java.util.concurrent.TimeUnit;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.event.CurrentTrackEvent;
import app.event.PlayItemsEvent;
import app.event.SeekPosition;
import app.media.Track2;
import mediasession.MediaSessionCallback;
import prirelor.gmmp.playback.service.MusicService;
import prirelor.gmmp.playback.service.ServiceTests;
import settings.AppPreferences;

/**
 * Job 37: headset button presses reach the media session; by default a single press of the hook plays/pauses and a
 * double press skips to the next track, and a press-and-hold does what the user mapped to it in the advanced controls.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaButtonTest {

    static void key(MediaSessionCallback session, int action) {
        Intent i = new Intent("android.intent.action.MEDIA_BUTTON");
        i.putExtra("android.intent.extra.KEY_EVENT", new KeyEvent(action, KeyEvent.KEYCODE_HEADSETHOOK));
        session.onMediaButtonEvent(i);
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    }

    /** Lets the 500 ms press window pass (the press counting reads the wall clock, its handler the looper's). */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 8; i++) { Thread.sleep(100); ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); }
    }

    static long current() {
        return EventBus.getDefault().getStickyEvent(CurrentTrackEvent.class).currentTrack.id;
    }

    @Test
    public void singleDoubleAndMappedHoldPresses() throws Exception {
        MusicService s = ServiceTests.start();
        List<Track2> t = ServiceTests.addTracks(3);
        EventBus.getDefault().post(new PlayItemsEvent(0, t));
        await(() -> SeekPosition.getPosition() == 2);
        MediaSessionCallback session = s.getMediaSession();

        key(session, KeyEvent.ACTION_DOWN);
        key(session, KeyEvent.ACTION_UP);
        settle();
        await(() -> SeekPosition.getPosition() == 1);

        for (int i = 0; i < 2; i++) { key(session, KeyEvent.ACTION_DOWN); key(session, KeyEvent.ACTION_UP); }
        settle();
        await(() -> current() == t.get(1).id);

        // Advanced controls: hold of the hook = action 1 (previous track).
        AppPreferences.preferences().edit().putBoolean("musicSessionSettings_advancedControls", true)
                .putInt("musicSessionSettings_advancedControls_headsetHook_singleClickhold", 1).commit();
        key(session, KeyEvent.ACTION_DOWN);
        settle();
        await(() -> current() == t.get(0).id);
    }
}
