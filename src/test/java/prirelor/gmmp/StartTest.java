package prirelor.gmmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;

import androidx.appcompat.widget.Toolbar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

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
        // The tabs are told apart: each shows its word.
        assertTrue(LibraryFixture.texts(nav).toString(), LibraryFixture.texts(nav).containsAll(Arrays.asList("Library", "Queue", "Search", "Effects", "Settings")));
    }

    /**
     * The settings tab opens the settings (no message pops up); a page opens inside them with a back
     * arrow and back returns from it; each tab shows its page every time it is chosen; the "Advanced settings"
     * row opens the advanced settings.
     */
    @Test
    public void settingsTabOpensTheSettings() throws Exception {
        Activity a = Launcher.start();
        BottomNavigationView nav = a.findViewById(R.id.bottom_nav);
        nav.setSelectedItemId(R.id.tab_settings);
        ShadowLooper.idleMainLooper();
        PreferenceFragmentCompat settings = find(((FragmentActivity) a).getSupportFragmentManager());
        assertNotNull("a preference screen is shown", settings);
        assertTrue("it lists the settings pages", settings.getPreferenceScreen().getPreferenceCount() > 0);
        assertNull(ShadowToast.getTextOfLatestToast());

        tapSetting(a, "Appearance");
        assertTrue(LibraryFixture.texts(a).contains("Base theme"));
        assertNotNull("back arrow", ((Toolbar) a.findViewById(R.id.toolbar)).getNavigationIcon());
        back(a);
        assertTrue(LibraryFixture.texts(a).contains("Library scan"));
        assertNull(((Toolbar) a.findViewById(R.id.toolbar)).getNavigationIcon());

        nav.setSelectedItemId(R.id.tab_queue);
        LibraryFixture.idle(300);
        nav.setSelectedItemId(R.id.tab_library);
        LibraryFixture.idle(300);
        assertTrue(LibraryFixture.texts(a).contains("Album artists"));
        nav.setSelectedItemId(R.id.tab_settings);
        LibraryFixture.idle(300);
        assertTrue(LibraryFixture.texts(a).contains("Library scan"));
        // Back on the settings' first page goes to the library.
        back(a);
        assertEquals(R.id.tab_library, nav.getSelectedItemId());
        assertTrue(LibraryFixture.texts(a).contains("Album artists"));

        nav.setSelectedItemId(R.id.tab_settings);
        LibraryFixture.idle(300);
        tapSetting(a, "Advanced settings");
        assertTrue(LibraryFixture.texts(a).toString(), LibraryFixture.texts(a).containsAll(Arrays.asList("Now playing", "Folder browser")));
    }

    /** Taps the row titled [title] of the settings page shown (scrolled to the end when it is further down). */
    public static void tapSetting(Activity a, String title) throws InterruptedException {
        RecyclerView rows = find(((FragmentActivity) a).getSupportFragmentManager()).getListView();
        for (int scrolled = 0; scrolled < 2; scrolled++) {
            for (int i = 0; i < rows.getChildCount(); i++) {
                if (LibraryFixture.texts(rows.getChildAt(i)).contains(title)) {
                    rows.getChildAt(i).performClick();
                    LibraryFixture.idle(500);
                    return;
                }
            }
            rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
            LibraryFixture.idle(100);
        }
        throw new AssertionError("no row " + title + ": " + LibraryFixture.texts(rows));
    }

    /** The back key. */
    public static void back(Activity a) throws InterruptedException {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        LibraryFixture.idle(300);
    }

    public static PreferenceFragmentCompat find(FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            if (f instanceof PreferenceFragmentCompat && f.isResumed()) return (PreferenceFragmentCompat) f;
            PreferenceFragmentCompat inner = find(f.getChildFragmentManager());
            if (inner != null) return inner;
        }
        return null;
    }
}
