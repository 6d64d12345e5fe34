/*
 * Checks that removing a music folder in the folder picker updates the stored scan folders and the
 * list on screen. The test starts the program with a library, opens the picker through the
 * scan-folders preference, removes the first folder through its row's popup menu, then reads back
 * the string set under "scanner_scanFolders". Each step waits in a loop capped at 150 idle rounds,
 * because the picker, the popup and the stored set all appear later. The picker must be showing
 * before its row is clicked, and a popup must exist before its listener is fetched.
 */
package app.storage2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;

import app.storage.MediaPaths;
import prirelor.gmmp.LibraryFixture;
import prirelor.gmmp.R;
import prirelor.gmmp.ui.settings.preference.FolderSelectPreference;
import settings.AppPreferences;

/**
 * Choose the library folders. The scan-folders setting opens the folder selection with the
 * music folders; removing one there stores the scan folders without it and takes it off the list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ScanFolderSelectTest {
    @Test
    public void removingAFolderStoresTheScanFoldersWithoutIt() throws Exception {
        Activity a = LibraryFixture.startWithLibrary();
        // The first music directory is both the folder expected in the picker's first row and the
        // one removed.
        String music = (String) MediaPaths.musicDirectories().iterator().next();
        FolderSelectPreference setting = new FolderSelectPreference(a);
        // The key must match the one read back from AppPreferences below, since the removal is
        // checked under that key.
        setting.setKey("scanner_scanFolders");
        setting.setTitle("Music folders");
        setting.preselect = true;
        setting.onClick();
        LibraryFixture.idle(1500);
        // Stops once the picker is on top and lists the folder, so a failure ends at the
        // assertions below instead of hanging.
        for (int i = 0; i < 150 && !(LibraryFixture.shown(a) instanceof FolderSelectFragment && LibraryFixture.texts(a).contains(music)); i++) LibraryFixture.idle(100);
        assertTrue(LibraryFixture.shown(a) instanceof FolderSelectFragment);
        List<String> texts = LibraryFixture.texts(a);
        assertTrue(texts.toString(), texts.contains("Music folders") && texts.contains(music));

        RecyclerView list = ((FolderSelectFragment) LibraryFixture.shown(a)).getRecyclerView();
        // Child zero is taken as the removed folder's row, which the next assertion confirms.
        View row = list.getChildAt(0);
        assertTrue(LibraryFixture.texts(row).contains(music));
        row.findViewById(R.id.list_item_view_1).performClick();
        LibraryFixture.idle(500);
        // getLatestPopupMenu stays null until a popup is shown, so the loop waits for the click's
        // menu to exist.
        for (int i = 0; i < 150 && ShadowPopupMenu.getLatestPopupMenu() == null; i++) LibraryFixture.idle(100);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the recorded listener with the remove item, the same call a tap on that item
        // makes.
        Shadows.shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.action_remove));
        LibraryFixture.idle(500);
        // Waits until a set is stored, that set lacks the folder, and the screen no longer shows
        // it; the null check comes first so contains is never called on null.
        for (int i = 0; i < 150 && (AppPreferences.preferences().getStringSet("scanner_scanFolders", null) == null
                || AppPreferences.preferences().getStringSet("scanner_scanFolders", null).contains(music) || LibraryFixture.texts(a).contains(music)); i++) LibraryFixture.idle(100);
        Set<String> stored = AppPreferences.preferences().getStringSet("scanner_scanFolders", null);
        // A null set counts as a failure here, because it means the removal stored nothing.
        assertFalse(String.valueOf(stored), stored == null || stored.contains(music));
        // The list shows the folders without it at once.
        assertFalse(LibraryFixture.texts(a).toString(), LibraryFixture.texts(a).contains(music));
    }
}
