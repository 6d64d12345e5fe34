package app.bottomnav2;

import static org.junit.Assert.assertTrue;
import static prirelor.gmmp.playback.service.ServiceTests.await;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.event.GenericEvent;
import app.event.PlayItemsEvent;
import app.event.SeekPosition;
import app.media.Track2;
import app.nowplaying.NowPlayingFragment;
import prirelor.gmmp.LibraryFixture;
import prirelor.gmmp.R;
import prirelor.gmmp.StartTest;
import prirelor.gmmp.playback.service.ServiceTests;

/**
 * The mini player under the bottom navigation shows the playing track and its play state; a tap on
 * it opens now playing. A swipe chosen on the Gestures page, after now playing has been opened and closed, does
 * what was chosen on the mini player and on now playing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MiniPlayerTest {

    public static MainNavFragment host(Activity a) {
        for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) if (f instanceof MainNavFragment) return (MainNavFragment) f;
        return null;
    }

    static String rowText(MainNavFragment nav) {
        StringBuilder b = new StringBuilder();
        for (TextView[] row : nav.getMiniPlayerMetadataView().metadataViews) for (TextView v : row) b.append(v.getText()).append('|');
        return b.toString();
    }

    static Object icon(MainNavFragment nav) {
        return nav.getMediaButtonPlayPause().getDrawable();
    }

    @Test
    public void showsThePlayingTrackAndPlayState() throws Exception {
        Activity a = ServiceTests.startActivity();
        List<Track2> t = ServiceTests.addTracks(2);
        EventBus.getDefault().post(new PlayItemsEvent(0, t));
        await(() -> SeekPosition.getPosition() == 2);
        MainNavFragment nav = host(a);
        await(() -> rowText(nav).contains("T1"));
        await(() -> icon(nav) == nav.getPauseDrawable());

        nav.getMediaButtonPlayPause().performClick();
        await(() -> SeekPosition.getPosition() == 1);
        await(() -> icon(nav) == nav.getPlayDrawable());
        // The button's pictures say what a tap does (Play, Pause), each unlike the other.
        android.graphics.drawable.Drawable play = ((android.graphics.drawable.AnimationDrawable) nav.getPlayDrawable()).getFrame(0);
        android.graphics.drawable.Drawable pause = ((android.graphics.drawable.AnimationDrawable) nav.getPauseDrawable()).getFrame(0);
        assertTrue(play instanceof android.graphics.drawable.BitmapDrawable && pause instanceof android.graphics.drawable.BitmapDrawable
                && !((android.graphics.drawable.BitmapDrawable) play).getBitmap().sameAs(((android.graphics.drawable.BitmapDrawable) pause).getBitmap()));

        // A tap on the mini player opens now playing.
        touch(a, nav.getGestureView(), 0, 0);
        LibraryFixture.idle(500);
        assertTrue(String.valueOf(LibraryFixture.shown(a)), LibraryFixture.shown(a) instanceof NowPlayingFragment);

        // Back from now playing, a swipe left chosen on the Gestures page (Toggle shuffle, command 200) is what a
        // swipe on the mini player and on now playing does.
        StartTest.back(a);
        ((BottomNavigationView) a.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.tab_settings);
        LibraryFixture.idle(300);
        for (String page : new String[] {"Advanced settings", "Now playing", "Gestures"}) StartTest.tapSetting(a, page);
        PreferenceFragmentCompat gestures = StartTest.find(((FragmentActivity) a).getSupportFragmentManager());
        for (String key : new String[] {"miniPlayer_gestureFlingLeft", "nowPlaying_gestureFlingLeft"}) {
            ListPreference swipeLeft = gestures.findPreference(key);
            if (swipeLeft.callChangeListener("5")) swipeLeft.setValue("5");
        }
        EventBus.getDefault().register(this);
        touch(a, host(a).getGestureView(), -200, 0);
        await(() -> commands.contains(200));
        commands.clear();
        touch(a, host(a).getGestureView(), 0, 0);
        await(() -> LibraryFixture.shown(a) instanceof NowPlayingFragment);
        touch(a, LibraryFixture.shown(a).requireView().findViewById(R.id.nowplaying_gesture_rect_view), -200, 0);
        await(() -> commands.contains(200));
        EventBus.getDefault().unregister(this);
    }

    final List<Integer> commands = new CopyOnWriteArrayList<>();

    @Subscribe
    public void onEvent(GenericEvent command) {
        commands.add(command.action);
    }

    /** A finger put on the middle of [v], moved by [dx], [dy] and lifted, as the screen sends it. */
    public static void touch(Activity a, View v, float dx, float dy) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }
}
