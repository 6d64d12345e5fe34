package app.ui.tracklist;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;

import app.norrolix.LibraryView;
import app.norrolix.LibraryViewRegistry;
import prirelor.gmmp.LibraryFixture;
import prirelor.gmmp.R;

/**
 * Job 12: library view setup. The library screen's "choose views" menu item opens the editor of its
 * views, listing them in their order; removing one there stores the selection without it, and the
 * library screen, back from the editor, lists its views without it.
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
    public void removingAViewInTheEditorStoresTheSelectionWithoutIt() throws Exception {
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
        for (int i = 0; i < 100 && (shown.contains("Tracks") || !shown.contains("Genres")); i++, shown = LibraryFixture.texts(a)) LibraryFixture.idle(100);
        assertTrue(shown.toString(), LibraryFixture.shown(a) instanceof app.bottomnav.LibraryFragment && shown.contains("Genres") && !shown.contains("Tracks"));
    }
}
