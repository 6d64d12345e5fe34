package prirelor.gmmp.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Menu;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import app.drawer.view.DrawerViewHolder;
import prirelor.gmmp.Launcher;
import prirelor.gmmp.LibraryFixture;
import prirelor.gmmp.R;
import prirelor.gmmp.StartTest;

/**
 * Navigation style. Choosing the drawer style in the settings starts the main screen afresh in
 * that style: it shows the navigation drawer and starts on the tabbed library, without the bottom
 * navigation. The choice holds in both orientations. Each style starts on its chosen starting screen,
 * and the drawer's items open their screens, also from the library, which has no toolbar; the library shown again
 * has its tabs and rows, and the queue's player bar shows no blank button.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NavigationStyleTest {
    @Test
    public void drawerStyleStartsOnTheTabbedLibraryBesideTheDrawer() throws Exception {
        Activity first = LibraryFixture.startWithLibrary();
        // The settings tab's "Navigation style": choosing the drawer starts the main screen afresh in that style.
        ((BottomNavigationView) first.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.tab_settings);
        LibraryFixture.idle(500);
        ListPreference style = setting(((FragmentActivity) first).getSupportFragmentManager(), "Navigation style");
        assertNotNull(style);
        if (style.callChangeListener("DRAWER")) style.setValue("DRAWER");
        LibraryFixture.idle(300);
        assertTrue(first.isFinishing());
        Intent restart = Shadows.shadowOf(first.getApplication()).getNextStartedActivity();
        assertNotNull(restart);
        Activity a = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        LibraryFixture.idle(1500);

        assertTrue(((MainActivity) a).presenter.getRouter() instanceof DrawerViewHolder);
        assertNotNull(a.findViewById(R.id.navigation_view));
        assertNull(a.findViewById(R.id.bottom_nav));
        assertTrue(LibraryFixture.shown(a).getParentFragment() instanceof ui.library.LibraryFragment);
        List<String> texts = LibraryFixture.texts(a);
        assertTrue(texts.toString(), texts.contains("Genres") && texts.contains("Tracks") && texts.contains("Alpha Band"));
        // The choice holds for both orientations: the landscape screen's style is stored too.
        assertEquals("DRAWER", PreferenceManager.getDefaultSharedPreferences(a).getString("uiSettings_navigationMode_landscape", null));

        // On the library (a screen without a toolbar), a swipe from the left edge opens the drawer, whose
        // "Queue" row opens the queue.
        DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
        swipeOpen(a, drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        tapDrawerItem(a, "Queue");
        settle(drawer);
        assertTrue(String.valueOf(LibraryFixture.shown(a)), LibraryFixture.shown(a) instanceof app.player.ui.MiniPlayerFragment);
        // The queue's player bar shows no blank button: a button that shows has its picture and its word.
        for (int id : new int[] {R.id.miniPlayerButton1, R.id.media_button_play_pause, R.id.miniPlayerButton3}) {
            android.widget.ImageView b = LibraryFixture.shown(a).requireView().findViewById(id);
            assertTrue(a.getResources().getResourceEntryName(id), !b.isShown() || b.getDrawable() != null && b.getContentDescription() != null);
        }

        // The library shown again, from the drawer and after Back from now playing, has its tabs and rows, and a row opens its screen.
        tapDrawerToggle(LibraryFixture.shown(a).requireView().findViewById(R.id.toolbar));
        settle(drawer);
        tapDrawerItem(a, "Library");
        settle(drawer);
        awaitLibrary(a);
        swipeOpen(a, drawer);
        tapDrawerItem(a, "Now playing");
        settle(drawer);
        assertTrue(String.valueOf(LibraryFixture.shown(a)), LibraryFixture.shown(a) instanceof app.nowplaying.NowPlayingFragment);
        LibraryFixture.pressBack(a);
        awaitLibrary(a);
        LibraryFixture.tapRow(a, "Alpha Band");
        assertTrue(String.valueOf(LibraryFixture.shown(a)), !(LibraryFixture.shown(a).getParentFragment() instanceof ui.library.LibraryFragment));
    }

    /** A swipe from the left edge of the screen, which opens the drawer on any screen. */
    private static void swipeOpen(Activity a, DrawerLayout drawer) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 600, 0));
        for (int step = 1; step <= 10; step++) {
            a.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 16, MotionEvent.ACTION_MOVE, 2 + step * 60, 600, 0));
        }
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 176, MotionEvent.ACTION_UP, 602, 600, 0));
        settle(drawer);
    }

    /** Waits for the library's tabs and rows. */
    private static void awaitLibrary(Activity a) throws InterruptedException {
        List<String> wanted = java.util.Arrays.asList("Genres", "Alpha Band");
        for (int i = 0; i < 150 && !LibraryFixture.texts(a).containsAll(wanted); i++) LibraryFixture.idle(100);
        assertTrue(LibraryFixture.texts(a).toString(), LibraryFixture.texts(a).containsAll(wanted));
    }

    /**
     * With the queue as the drawer's starting screen the program starts on the queue; the toolbar's drawer
     * toggle opens the drawer, whose items open their screens. Two library tabs of one kind (playlists and
     * podcasts, renamed "Lists 1" and "Lists 2") each show their own page.
     */
    @Test
    public void drawerStartsOnTheQueueAndItsItemsNavigate() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("uiSettings_navigationMode", "DRAWER").putString("uiSettings_startingView", "1")
                .putString("viewSelectState_norroLix", "[{\"name\":\"Albums\",\"viewTypeId\":2},{\"name\":\"Lists 1\",\"viewTypeId\":10},{\"name\":\"Lists 2\",\"viewTypeId\":11}]").commit();
        Activity a = Launcher.start();
        assertTrue(String.valueOf(LibraryFixture.shown(a)), LibraryFixture.shown(a) instanceof app.player.ui.MiniPlayerFragment);
        DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
        tapDrawerToggle(a.findViewById(R.id.toolbar));
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        tapDrawerItem(a, "Library");
        settle(drawer);
        assertTrue(String.valueOf(LibraryFixture.shown(a)), LibraryFixture.shown(a).getParentFragment() instanceof ui.library.LibraryFragment);
        com.google.android.material.tabs.TabLayout tabs = a.findViewById(R.id.tabLayout);
        tabs.getTabAt(1).select();
        LibraryFixture.idle(2000);
        Fragment lists1 = LibraryFixture.shown(a);
        tabs.getTabAt(2).select();
        LibraryFixture.idle(500);
        assertTrue(lists1 + " " + LibraryFixture.shown(a), lists1 != null && LibraryFixture.shown(a) != lists1);
    }

    /** Taps the toolbar's drawer toggle. */
    private static void tapDrawerToggle(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
    }

    /** Taps the open drawer's item of that title. */
    private static void tapDrawerItem(Activity a, String title) {
        Menu items = ((NavigationView) a.findViewById(R.id.navigation_view)).getMenu();
        for (int i = 0; i < items.size(); i++) {
            if (title.contentEquals(items.getItem(i).getTitle())) items.performIdentifierAction(items.getItem(i).getItemId(), 0);
        }
    }

    /** The bottom navigation's starting screen, chosen in the settings, is shown when the program starts. */
    @Test
    public void bottomNavigationStartsOnTheChosenScreen() throws Exception {
        Activity first = Launcher.start();
        ((BottomNavigationView) first.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.tab_settings);
        LibraryFixture.idle(300);
        StartTest.tapSetting(first, "General");
        ListPreference start = setting(((FragmentActivity) first).getSupportFragmentManager(), "Starting screen (bottom navigation)");
        if (start.callChangeListener("1")) start.setValue("1");
        Activity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        LibraryFixture.idle(1000);
        assertTrue(String.valueOf(LibraryFixture.shown(a)), LibraryFixture.shown(a) instanceof app.nowplaying.NowPlayingFragment);
    }

    /** Lets the drawer's slide run to its end (the frames a screen would draw). */
    private static void settle(DrawerLayout drawer) throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            drawer.computeScroll();
            LibraryFixture.idle(50);
        }
    }

    /** The list setting titled [title] on the settings page shown. */
    private static ListPreference setting(FragmentManager fm, String title) {
        for (Fragment f : fm.getFragments()) {
            if (f instanceof PreferenceFragmentCompat && f.isResumed()) return find(((PreferenceFragmentCompat) f).getPreferenceScreen(), title);
            ListPreference inner = setting(f.getChildFragmentManager(), title);
            if (inner != null) return inner;
        }
        return null;
    }

    private static ListPreference find(PreferenceGroup group, String title) {
        for (int i = 0; group != null && i < group.getPreferenceCount(); i++) {
            Preference p = group.getPreference(i);
            if (p instanceof ListPreference && title.contentEquals(p.getTitle())) return (ListPreference) p;
            if (p instanceof PreferenceGroup && find((PreferenceGroup) p, title) != null) return find((PreferenceGroup) p, title);
        }
        return null;
    }
}
