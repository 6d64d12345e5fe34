package app.miniplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.action.MediaAction;
import app.action.ThemeAction;
import app.action.VolumeDialogOption;
import app.bottomnav2.MainNavFragment;
import app.event.GenericEvent;
import app.player3.GestureController;
import prirelor.gmmp.Launcher;

/**
 * Job 58: the mini player binds each gesture to the action chosen for it in the gesture settings;
 * a gesture set to nothing is left unbound, a single tap always opens now playing, and a gesture
 * changed alone is bound again at once, also in the started program's bottom navigation. A bound
 * swipe sends its command to the player.
 */
@RunWith(RobolectricTestRunner.class)
public class MiniPlayerGesturesTest {
    final List<Integer> commands = new ArrayList<>();

    @Subscribe
    public void onEvent(GenericEvent command) {
        commands.add(command.action);
    }

    @Test
    public void gestureSettingsBindActions() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The settings screen stores the chosen action as its number: 5 toggles shuffle, 4 is "none".
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("miniPlayer_gestureFlingLeft", "5").putString("miniPlayer_gestureDoubleTap", "4").commit();
        MiniPlayerController controller = new MiniPlayerController(app);
        MiniPlayerSettings settings = controller.getSettings();
        GestureController.GestureHelper.applyGesturesFull(settings, app, () -> app, null);
        Map<String, Object> gestures = settings.getDefinition().getDefinitions();
        assertEquals(new ThemeAction(200), gestures.get("swipe_left_1"));
        assertFalse(gestures.containsKey("tap_double_1"));
        assertTrue(gestures.containsKey("tap_single_1"));

        EventBus.getDefault().register(this);
        ((MediaAction) gestures.get("swipe_left_1")).execute();
        EventBus.getDefault().unregister(this);
        assertEquals(List.of(200), commands);

        // One gesture changed in the settings (10: the volume dialog).
        GestureController.GestureHelper.applyGesturesFull(settings, app, () -> app, null, "tap_double_1", 10);
        assertTrue(settings.getDefinition().getDefinitions().get("tap_double_1") instanceof VolumeDialogOption);

        // The started program's bottom navigation mini player binds a changed gesture at once, too.
        Activity a = Launcher.start();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("miniPlayer_gestureDoubleTap", "10").commit();
        ShadowLooper.idleMainLooper();
        MainNavFragment bottomNav = null;
        for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
            if (f instanceof MainNavFragment) bottomNav = (MainNavFragment) f;
        }
        gestures = bottomNav.getPresenter().getState().getDefinition().getDefinitions();
        assertTrue(gestures.get("tap_double_1") instanceof VolumeDialogOption);
        assertEquals(new ThemeAction(200), gestures.get("swipe_left_1"));
    }
}
