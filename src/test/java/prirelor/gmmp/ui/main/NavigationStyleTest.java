package prirelor.gmmp.ui.main;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.drawer.view.DrawerViewHolder;
import prirelor.gmmp.LibraryFixture;
import prirelor.gmmp.R;
import settings.AppPreferences;

/**
 * Job 57: navigation style. The stored style picks the main screen's navigation: the drawer style
 * shows the navigation drawer and starts on the tabbed library, without the bottom navigation.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NavigationStyleTest {
    @Test
    public void drawerStyleStartsOnTheTabbedLibraryBesideTheDrawer() throws Exception {
        AppPreferences.preferences().edit().putString("uiSettings_navigationMode", "DRAWER").commit();
        Activity a = LibraryFixture.startWithLibrary();
        assertTrue(((MainActivity) a).presenter.getRouter() instanceof DrawerViewHolder);
        assertNotNull(a.findViewById(R.id.navigation_view));
        assertNull(a.findViewById(R.id.bottom_nav));
        assertTrue(LibraryFixture.shown(a).getParentFragment() instanceof ui.library.LibraryFragment);
        List<String> texts = LibraryFixture.texts(a);
        assertTrue(texts.toString(), texts.contains("Genres") && texts.contains("Tracks") && texts.contains("Alpha Band"));
    }
}
