package prirelor.gmmp.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.changelog.ChangelogBuilder;
import app.changelog.ui.ChangelogDialogFragment;
import prirelor.gmmp.Launcher;
import settings.AppPreferences;

/** After an update the main screen shows what changed since the version last run, once. */
@RunWith(RobolectricTestRunner.class)
public class WhatsNewTest {

    @Test
    public void anUpdateShowsTheChangesSinceTheLastVersion() throws Exception {
        // The program last ran as version code 990; this build is 1000.
        AppPreferences.sharedPreferences().edit().putInt("changelog_lastVersionCode", 990).commit();
        FragmentActivity main = (FragmentActivity) Launcher.start();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag(ChangelogDialogFragment.class.getName());
        assertNotNull(dialog);
        ChangelogBuilder shown = dialog.requireArguments().getParcelable("builder");
        assertEquals(991, shown.minVersionCode);
        // It lists the entries of the releases since then (this build's).
        java.util.List<String> texts = prirelor.gmmp.LibraryFixture.texts(dialog.requireDialog().getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("New: The library, the queue, playback and the settings are in place."));
        assertEquals(1000, AppPreferences.sharedPreferences().getInt("changelog_lastVersionCode", 0));
    }
}
