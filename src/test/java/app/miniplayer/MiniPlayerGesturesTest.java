package app.miniplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.ListPreference;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.action.ThemeAction;
import app.bottomnav2.MainNavFragment;
import app.bottomnav2.MiniPlayerTest;
import app.event.GenericEvent;
import app.nowplaying.NowPlayingFragment;
import prirelor.gmmp.Launcher;
import prirelor.gmmp.LibraryFixture;
import prirelor.gmmp.R;
import prirelor.gmmp.StartTest;

/**
 * The mini player binds each gesture to the action chosen for it in the gesture settings,
 * by default a swipe left to the next track and a swipe right to the previous one; a gesture set to
 * nothing is left unbound and a single tap always opens now playing. A gesture chosen on the
 * advanced settings' gesture page is taken up by the running mini player: a swipe then sends its
 * command to the player.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MiniPlayerGesturesTest {
    final List<Integer> commands = new ArrayList<>();

    @Subscribe
    public void onEvent(GenericEvent command) {
        commands.add(command.action);
    }

    @Test
    public void gestureSettingsBindActions() throws Exception {
        Activity a = Launcher.start();
        MainNavFragment bottomNav = MiniPlayerTest.host(a);
        Map<String, Object> gestures = bottomNav.getPresenter().getState().getDefinition().getDefinitions();
        // Commands 4 and 5: next and previous track.
        assertEquals(new ThemeAction(4), gestures.get("swipe_left_1"));
        assertEquals(new ThemeAction(5), gestures.get("swipe_right_1"));
        assertFalse(gestures.containsKey("swipe_up_1"));
        assertTrue(gestures.containsKey("tap_single_1"));

        ((BottomNavigationView) a.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.tab_settings);
        LibraryFixture.idle(300);
        StartTest.tapSetting(a, "Advanced settings");
        StartTest.tapSetting(a, "Now playing");
        StartTest.tapSetting(a, "Gestures");
        ListPreference swipeLeft = StartTest.find(((FragmentActivity) a).getSupportFragmentManager()).findPreference("miniPlayer_gestureFlingLeft");
        assertEquals("Next track", swipeLeft.getEntry());
        if (swipeLeft.callChangeListener("5")) swipeLeft.setValue("5");
        LibraryFixture.idle(100);
        ListPreference doubleTap = StartTest.find(((FragmentActivity) a).getSupportFragmentManager()).findPreference("miniPlayer_gestureDoubleTap");
        if (doubleTap.callChangeListener("5")) doubleTap.setValue("5");
        LibraryFixture.idle(100);

        EventBus.getDefault().register(this);
        MiniPlayerTest.touch(a, bottomNav.getGestureView(), -200, 0);
        LibraryFixture.idle(300);
        // Command 200: toggle shuffle.
        assertEquals(List.of(200), commands);

        // A double tap does its own action only: the single tap (open now playing) waiting on it is not done too.
        commands.clear();
        MiniPlayerTest.touch(a, bottomNav.getGestureView(), 0, 0);
        MiniPlayerTest.touch(a, bottomNav.getGestureView(), 0, 0);
        LibraryFixture.idle(600);
        EventBus.getDefault().unregister(this);
        assertEquals(List.of(200), commands);
        assertFalse(String.valueOf(LibraryFixture.shown(a)), LibraryFixture.shown(a) instanceof NowPlayingFragment);
    }
}
