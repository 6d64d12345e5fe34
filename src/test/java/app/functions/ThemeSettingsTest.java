package app.functions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static prirelor.gmmp.playback.service.PlayingService.await;

import android.app.Activity;
import android.util.TypedValue;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.palette.model.ThemeManager;
import prirelor.gmmp.Launcher;
import prirelor.gmmp.R;

/**
 * Job 56: choosing a base style in the settings makes it the theme of the program's screens (the
 * theme store keeps the style and whether it is dark); the program's colour scheme follows it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ThemeSettingsTest {
    private static PreferenceFragmentCompat settings(FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            if (f instanceof PreferenceFragmentCompat && f.isResumed()) return (PreferenceFragmentCompat) f;
            PreferenceFragmentCompat inner = settings(f.getChildFragmentManager());
            if (inner != null) return inner;
        }
        return null;
    }

    static void choose(ListPreference pref, String value) {
        if (pref.callChangeListener(value)) pref.setValue(value);
    }

    @Test
    public void baseStyleSettingThemesTheScreens() throws Exception {
        Activity a = Launcher.start();
        ((BottomNavigationView) a.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.tab_settings);
        ShadowLooper.idleMainLooper();
        PreferenceFragmentCompat screen = settings(((FragmentActivity) a).getSupportFragmentManager());
        assertNotNull(screen);
        ListPreference style = screen.findPreference("theme_baseStyle");
        assertNotNull(style);
        Aesthetic theme = Aesthetic.get();

        choose(style, "Material Light");
        await(() -> !theme.getPreferences().getBoolean("is_dark", true));
        assertEquals((int) Aesthetic.STYLE_MAP.get(R.style.GMTE_Theme_Light), theme.getPreferences().getInt("activity_theme_default", 0));
        // The main screen shows in the light theme at once (it is built again in it).
        await(a::isDestroyed);
        Activity shown = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).iterator().next();
        TypedValue background = new TypedValue();
        shown.getTheme().resolveAttribute(android.R.attr.windowBackground, background, true);
        assertEquals(0xFFFAFAFA, background.data);
        assertFalse(ThemeManager.instance.colorTheme.isDarkTheme);

        choose(style, "Material Black");
        await(() -> theme.getPreferences().getBoolean("is_dark", false));
        assertEquals((int) Aesthetic.STYLE_MAP.get(R.style.GMTE_Theme_Black), theme.getPreferences().getInt("activity_theme_default", 0));
        assertTrue(new app.palette.model.ThemeColorScheme(a).isDarkTheme);
    }
}
