package prirelor.gmmp.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import app.drawer.view.DrawerViewHolder;
import prirelor.gmmp.LibraryFixture;
import prirelor.gmmp.R;

/**
 * Job 57: navigation style. Choosing the drawer style in the settings starts the main screen afresh in
 * that style: it shows the navigation drawer and starts on the tabbed library, without the bottom
 * navigation. The choice holds in both orientations.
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
