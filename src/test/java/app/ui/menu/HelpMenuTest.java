package app.ui.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.ui.base.BaseFragment;
import app.ui.base.BasePresenter;
import prirelor.gmmp.Launcher;
import prirelor.gmmp.R;

/** The library screen's help item opens its help page (outside the program: the intent it sends). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HelpMenuTest {

    static BasePresenter<?> libraryPresenter(FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            if (f instanceof app.bottomnav.LibraryFragment && f.isResumed()) return ((BaseFragment<?>) f).getPresenter();
            BasePresenter<?> inner = libraryPresenter(f.getChildFragmentManager());
            if (inner != null) return inner;
        }
        return null;
    }

    /**
     * Chooses an item of the library screen's options menu, as its toolbar does: the menu is built by the
     * screen's presenter and the chosen item goes back to it. (The toolbar itself shows no menu yet: nothing
     * registers a menu updater on the library screen.)
     */
    public static boolean chooseLibraryMenuItem(Activity a, int itemId) {
        BasePresenter<?> presenter = libraryPresenter(((FragmentActivity) a).getSupportFragmentManager());
        Menu menu = new PopupMenu(a, a.getWindow().getDecorView()).getMenu();
        presenter.createOptionsMenu(menu, a.getMenuInflater());
        boolean handled = presenter.onMenuItemSelected(menu.findItem(itemId));
        ShadowLooper.idleMainLooper();
        return handled;
    }

    @Test
    public void theLibraryHelpItemOpensTheLibraryHelpPage() throws Exception {
        Activity a = Launcher.start();
        assertTrue(chooseLibraryMenuItem(a, R.id.menuHelp));

        Intent sent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        assertEquals("https://docs.example/p/help-library.html", String.valueOf(sent.getData()));
    }
}
