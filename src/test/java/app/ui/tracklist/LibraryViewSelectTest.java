package app.ui.tracklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.input.DialogInputExtKt;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import app.adapter.AlbumListFragment;
import app.nav.screens.AlbumListScreen;
import app.norrolix.LibraryView;
import app.norrolix.LibraryViewRegistry;
import app.scanner.LibraryScanTest;
import prirelor.gmmp.LibraryFixture;
import prirelor.gmmp.R;

/**
 * Library view setup. The library screen's "choose views" menu item opens the editor of its
 * views, listing them in their order; a view's "rename" starts from its name, removing one there
 * stores the selection without it, and the library screen, back from the editor, lists its views
 * without it. A list's grid has its grid size's columns (chosen in its Grid size menu), its sort menu orders it, and its filters hide what they
 * name until switched off.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LibraryViewSelectTest {
    private static List<Integer> storedTypes() {
        List<Integer> types = new ArrayList<>();
        for (LibraryView v : LibraryViewRegistry.INSTANCE.viewSelectStateFor("viewSelectState_libraryBottomNavViews").getViewList()) types.add(v.getViewTypeId());
        return types;
    }

    @Test
    public void viewsAreEditedAndListsSortedAndFilteredThroughTheirMenus() throws Exception {
        LibraryScanTest.save(LibraryFixture.track("audiobook0.mp3", "Chapter One", "Reader", "Gamma Book", "Audiobook"));
        Activity a = LibraryFixture.startWithLibrary();
        assertTrue(storedTypes().contains(4));
        // The item is in the library screen's toolbar menu.
        assertTrue(((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_view_select, 0));
        LibraryFixture.idle(1500);
        assertTrue(LibraryFixture.shown(a) instanceof MetadataEditorFragment);
        List<String> views = LibraryFixture.texts(a);
        assertTrue(views.toString(), views.indexOf("Genres") >= 0 && views.indexOf("Genres") < views.indexOf("Tracks"));

        RecyclerView list = ((MetadataEditorFragment) LibraryFixture.shown(a)).getRecyclerView();
        View tracksRow = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (LibraryFixture.texts(list.getChildAt(i)).contains("Tracks")) tracksRow = list.getChildAt(i);
        }
        assertNotNull(views.toString(), tracksRow);
        tracksRow.findViewById(R.id.list_item_view_1).performClick();
        LibraryFixture.idle(500);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        Shadows.shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.metadata_editor_rename));
        LibraryFixture.idle(500);
        MaterialDialog rename = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Tracks", DialogInputExtKt.getInputField(rename).getText().toString());
        rename.dismiss();
        tracksRow.findViewById(R.id.list_item_view_1).performClick();
        LibraryFixture.idle(500);
        menu = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem remove = menu.getMenu().findItem(R.id.metadata_editor_remove);
        Shadows.shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(remove);
        LibraryFixture.idle(500);
        assertFalse(LibraryFixture.texts(a).contains("Tracks"));

        a.onBackPressed();
        LibraryFixture.idle(1500);
        assertFalse(storedTypes().toString(), storedTypes().contains(4));
        assertTrue(storedTypes().contains(3));
        // The library screen, back from the editor, shows the edited list without a restart.
        List<String> shown = LibraryFixture.texts(a);
        for (int i = 0; i < 150 && (shown.contains("Tracks") || !shown.contains("Genres")); i++, shown = LibraryFixture.texts(a)) LibraryFixture.idle(100);
        assertTrue(shown.toString(), LibraryFixture.shown(a) instanceof app.bottomnav.LibraryFragment && shown.contains("Genres") && !shown.contains("Tracks"));

        // The album list's sort menu orders it by album, descending.
        List<String> albums = LibraryFixture.openLibraryView(a, AlbumListScreen.class, AlbumListFragment.class, "Alpha Album", "Gamma Book");
        assertTrue(albums.toString(), albums.indexOf("Alpha Album") < albums.indexOf("Gamma Book"));
        assertEquals(2, LibraryFixture.columns(a)); // the album grid: the phone's grid size of 2, not one column per album
        // The grid's view menu offers Grid size: 3 gives three columns.
        assertTrue(LibraryFixture.tapMenuItem(a, R.id.menu_grid_size_3));
        for (int i = 0; i < 150 && LibraryFixture.columns(a) != 3; i++) LibraryFixture.idle(100);
        assertEquals(3, LibraryFixture.columns(a));
        assertTrue(LibraryFixture.tapMenuItem(a, R.id.sort_mode_0) && LibraryFixture.tapMenuItem(a, R.id.menu_descending));
        for (int i = 0; i < 150 && (albums = LibraryFixture.texts(a)).indexOf("Alpha Album") < albums.indexOf("Gamma Book"); i++) LibraryFixture.idle(100);
        assertTrue(albums.toString(), albums.indexOf("Gamma Book") < albums.indexOf("Beta Album") && albums.indexOf("Beta Album") < albums.indexOf("Alpha Album"));
        // "Hide audiobooks" hides the audiobook's album; a second tap shows it again.
        assertTrue(LibraryFixture.tapMenuItem(a, R.id.filter_mode_1));
        for (int i = 0; i < 150 && (albums = LibraryFixture.texts(a)).contains("Gamma Book"); i++) LibraryFixture.idle(100);
        assertTrue(albums.toString(), !albums.contains("Gamma Book") && albums.contains("Alpha Album"));
        assertTrue(LibraryFixture.tapMenuItem(a, R.id.filter_mode_1));
        for (int i = 0; i < 150 && !(albums = LibraryFixture.texts(a)).contains("Gamma Book"); i++) LibraryFixture.idle(100);
        assertTrue(albums.toString(), albums.contains("Gamma Book") && albums.contains("Alpha Album"));
    }
}
