/*
 * Checks the theme settings through the real settings screen and preferences rather than by
 * calling the theme store directly. The settings helper finds the resumed preference screen
 * anywhere in the fragment tree, and choose applies a list value the way a user's pick is applied,
 * through the change listener first. The base style test reads the result from the theme store's
 * preferences and from the recreated activity, which it finds through the lifecycle monitor. The
 * gradient test writes the now playing background preferences, starts a track, and searches the
 * now playing background view tree with gradientShown.
 */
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

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.palette.model.ThemeManager;
import prirelor.gmmp.Launcher;
import prirelor.gmmp.R;

/**
 * Choosing a base style in the settings makes it the theme of the program's screens (the
 * theme store keeps the style and whether it is dark); the program's colour scheme follows it. The
 * gradient background chosen for now playing shows behind the playing track.
 */
@RunWith(RobolectricTestRunner.class)
// The base style case runs first: a now playing page left from the gradient case fails the recreated activity.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ThemeSettingsTest {
    /**
     * Searches depth first and returns the first resumed PreferenceFragmentCompat; a fragment that
     * is not resumed is still searched through its child fragments, and null means none was found.
     */
    private static PreferenceFragmentCompat settings(FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            if (f instanceof PreferenceFragmentCompat && f.isResumed()) return (PreferenceFragmentCompat) f;
            PreferenceFragmentCompat inner = settings(f.getChildFragmentManager());
            if (inner != null) return inner;
        }
        return null;
    }

    /**
     * Mirrors what a ListPreference does when the user picks an entry: the value is stored only if
     * the change listener accepts it, so any theme work hung on that listener runs.
     */
    static void choose(ListPreference pref, String value) {
        if (pref.callChangeListener(value)) pref.setValue(value);
    }

    @Test
    public void baseStyleSettingThemesTheScreens() throws Exception {
        Activity a = Launcher.start();
        ((BottomNavigationView) a.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.tab_settings);
        // Runs the posted fragment work so the settings fragment is attached and resumed before it
        // is searched for.
        ShadowLooper.idleMainLooper();
        PreferenceFragmentCompat screen = settings(((FragmentActivity) a).getSupportFragmentManager());
        assertNotNull(screen);
        ListPreference style = screen.findPreference("theme_baseStyle");
        assertNotNull(style);
        Aesthetic theme = Aesthetic.get();

        choose(style, "Material Light");
        // The default of true means the wait ends only once is_dark has actually been written as
        // false.
        await(() -> !theme.getPreferences().getBoolean("is_dark", true));
        // The stored default activity theme must be the value STYLE_MAP gives for the light style.
        assertEquals((int) Aesthetic.STYLE_MAP.get(R.style.GMTE_Theme_Light), theme.getPreferences().getInt("activity_theme_default", 0));
        // The main screen shows in the light theme at once (it is built again in it).
        await(a::isDestroyed);
        // The original activity has been destroyed by the recreation, so the new one is taken from
        // the resumed activities; next() throws if none is resumed yet.
        Activity shown = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).iterator().next();
        TypedValue background = new TypedValue();
        // Resolving with resolveRefs true yields the final colour in data, and the light theme's
        // window background must resolve to this value.
        shown.getTheme().resolveAttribute(android.R.attr.windowBackground, background, true);
        assertEquals(0xFFFAFAFA, background.data);
        assertFalse(ThemeManager.instance.colorTheme.isDarkTheme);

        choose(style, "Material Black");
        // Here the default is false, so the wait ends only when is_dark has been written as true.
        await(() -> theme.getPreferences().getBoolean("is_dark", false));
        assertEquals((int) Aesthetic.STYLE_MAP.get(R.style.GMTE_Theme_Black), theme.getPreferences().getInt("activity_theme_default", 0));
        // A colour scheme built now reads the stored style, so it must report dark.
        assertTrue(new app.palette.model.ThemeColorScheme(a).isDarkTheme);
    }

    /** Whether the view or a child shows the gradient background: four radial gradients under the noise. */
    static boolean gradientShown(android.view.View v) {
        // An ImageView is judged by its drawable alone: a LayerDrawable of exactly five layers
        // whose bottom layer is a GradientDrawable.
        if (v instanceof android.widget.ImageView) {
            android.graphics.drawable.Drawable d = ((android.widget.ImageView) v).getDrawable();
            return d instanceof android.graphics.drawable.LayerDrawable && ((android.graphics.drawable.LayerDrawable) d).getNumberOfLayers() == 5
                    && ((android.graphics.drawable.LayerDrawable) d).getDrawable(0) instanceof android.graphics.drawable.GradientDrawable;
        }
        // Other view groups are searched depth first, and the search stops at the first child that
        // matches.
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) if (gradientShown(((android.view.ViewGroup) v).getChildAt(i))) return true;
        }
        return false;
    }

    @Test
    public void gradientNowPlayingBackgroundShows() throws Exception {
        app.tags.AudioTag tag = prirelor.gmmp.LibraryFixture.track("night.mp3", "Night Song", "The Singer", "Night Album", "Jazz");
        tag.setAlbumArt(app.albumart2.AlbumArtSelectTest.jpeg(0x336699));
        app.scanner.LibraryScanTest.save(tag);
        // ShadowMediaPlayer needs media info registered for the file's path before it can prepare
        // the file; here that is a 60,000 ms duration with no preparation delay.
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(
                new java.io.File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_MUSIC), "night.mp3").getPath()),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(60000, 0));
        Activity a = prirelor.gmmp.LibraryFixture.startWithLibrary();
        // The now playing background: style 4 (a gradient), gradient 4 (random radial gradients).
        settings.AppPreferences.getSharedPreferences().edit().putInt("nowPlaying_backgroundStyle", 4)
                .putInt("nowPlaying_backgroundGradientStyle", 4).commit();
        // A smart playlist whose one rule carries the title Night Song; dispatching it at index 0
        // starts playback from it, which the following wait confirms.
        app.smartplaylist.SmartPlaylist nightSongs = new app.smartplaylist.SmartPlaylist();
        nightSongs.getRules().add(new app.smartplaylist.FieldRule(2, 0, "Night Song", 0));
        app.media3.MediaActions.dispatchArtworkAction(a, nightSongs, 0);
        await(() -> app.core.ServiceConnections.getConnection().service.getPlayer().isPlaying());
        org.greenrobot.eventbus.EventBus.getDefault().post(new app.nav.screens.NowPlayingPage());
        // Each poll idles the looper so the page opens and its background view is built before it
        // is inspected.
        await(() -> {
            prirelor.gmmp.LibraryFixture.idle(100);
            Fragment shown = prirelor.gmmp.LibraryFixture.shown(a);
            return shown instanceof app.nowplaying.NowPlayingFragment && gradientShown(((app.nowplaying.NowPlayingFragment) shown).getBackgroundView());
        });
    }
}
