package prirelor.gmmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceFragmentCompat;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: the program boots as a device starts it (Launcher.start: Application, the bound
 * music service, the launcher activity) and shows the bottom navigation with the library tab;
 * the settings tab opens the settings screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {
    @Test
    public void opensOnTheLibraryWithTheBottomNavigation() throws Exception {
        Activity a = Launcher.start();
        BottomNavigationView nav = a.findViewById(R.id.bottom_nav);
        assertNotNull("bottom navigation shown", nav);
        assertEquals(R.id.tab_library, nav.getSelectedItemId());
        assertTrue("a screen fills the main slot", ((android.view.ViewGroup) a.findViewById(R.id.main_fragment_slot)).getChildCount() > 0);
    }

    @Test
    public void settingsTabOpensTheSettings() throws Exception {
        Activity a = Launcher.start();
        BottomNavigationView nav = a.findViewById(R.id.bottom_nav);
        nav.setSelectedItemId(R.id.tab_settings);
        ShadowLooper.idleMainLooper();
        PreferenceFragmentCompat settings = find(((FragmentActivity) a).getSupportFragmentManager());
        assertNotNull("a preference screen is shown", settings);
        assertTrue("it lists the settings pages", settings.getPreferenceScreen().getPreferenceCount() > 0);
    }

    private static PreferenceFragmentCompat find(FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            if (f instanceof PreferenceFragmentCompat && f.isResumed()) return (PreferenceFragmentCompat) f;
            PreferenceFragmentCompat inner = find(f.getChildFragmentManager());
            if (inner != null) return inner;
        }
        return null;
    }
}
