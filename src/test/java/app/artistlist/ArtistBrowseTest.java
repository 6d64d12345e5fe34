package app.artistlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import androidx.fragment.app.Fragment;

import app.artist.NowPlayingFragment;
import app.nav.screens.ArtistListScreen;
import app.playlistadd.AddToPlaylistFragment;
import app.scanner.LibraryScanTest;
import app.smartplaylist.SmartPlaylistTest;
import app.tags.AudioTag;
import prirelor.gmmp.LibraryFixture;
import prirelor.gmmp.R;

/**
 * Browse artists. The library screen's artist row opens the grid of the scanned (track) artists, their
 * names readable; tapping one opens its details, whose pages show only the albums and tracks that artist plays on,
 * and whose header buttons play, enqueue and add to a playlist the artist's tracks, in both tab modes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ArtistBrowseTest {
    @Test
    public void artistListOpensTheArtistsOwnAlbumsAndTracks() throws Exception {
        // A guest plays on one track of Alpha Band's album: a track artist, not an album artist.
        AudioTag guest = LibraryFixture.track("guest.mp3", "Guest Spot", "Guest Star", "Alpha Album", "Rock");
        guest.setAlbumArtist("Alpha Band");
        LibraryScanTest.save(guest);
        Activity a = LibraryFixture.startWithLibrary();
        List<String> artists = LibraryFixture.openLibraryView(a, ArtistListScreen.class, ArtistListFragment.class, "Alpha Band", "Beta Band", "Guest Star");
        assertTrue(artists.toString(), artists.contains("Alpha Band") && artists.contains("Beta Band"));
        assertEquals(2, LibraryFixture.columns(a)); // the grid size's columns, not one per artist
        assertTrue(LibraryFixture.tapMenuItem(a, R.id.menu_grid_size_3)); // the grid's Grid size menu
        for (int i = 0; i < 150 && LibraryFixture.columns(a) != 3; i++) LibraryFixture.idle(100);
        assertEquals(3, LibraryFixture.columns(a));
        assertTrue(android.graphics.Color.luminance(LibraryFixture.drawnColor(a, "Beta Band")) > 0.5f);

        List<String> details = LibraryFixture.tapRow(a, "Guest Star", "Alpha Album", "Guest Spot");
        // Freshly opened, the toolbar holds the page's own items (the default text mode) and at once its shown tab's
        // (Albums: Sort, Grid size), the same as after another tab (Tracks: no Grid size) and back.
        for (int i = 0; i < 150 && !toolbarItems(a).contains("Sort"); i++) LibraryFixture.idle(100);
        List<String> text = toolbarItems(a);
        assertTrue(text.toString(), text.contains("Album art") && text.contains("Sort") && text.contains("Grid size"));
        com.google.android.material.tabs.TabLayout tabs = a.findViewById(R.id.tabLayout);
        tabs.getTabAt(1).select();
        for (int i = 0; i < 150 && toolbarItems(a).contains("Grid size"); i++) LibraryFixture.idle(100);
        assertTrue(toolbarItems(a).toString(), toolbarItems(a).contains("Sort") && !toolbarItems(a).contains("Grid size"));
        tabs.getTabAt(0).select();
        for (int i = 0; i < 150 && !toolbarItems(a).equals(text); i++) LibraryFixture.idle(100);
        assertEquals(text, toolbarItems(a));
        assertTrue(details.toString(), details.contains("Alpha Album") && details.contains("Guest Spot"));
        // The page's header buttons show their pictures; its floating button (shuffle) shows its own and covers no row.
        for (int id : new int[] {R.id.mediaButtonPlay, R.id.mediaButton1, R.id.mediaButton2, R.id.mediaButton3, R.id.mediaButton4}) {
            assertTrue(((android.widget.ImageView) a.findViewById(id)).getDrawable() != null);
        }
        assertTrue(LibraryFixture.clearOfRows(a, a.findViewById(R.id.floatingActionButton)));
        assertFalse(details.toString(), details.contains("Beta Album"));
        assertFalse(details.toString(), details.contains("First Song") || details.contains("Second Song"));
        assertTrue(android.graphics.Color.luminance(LibraryFixture.drawnColor(a, "Alpha Album")) > 0.5f);

        // The header buttons do what their words say: Play all queues the artist's tracks, Enqueue appends
        // them, Add to list opens the picker; Play all does so in the other tab mode too.
        a.findViewById(R.id.mediaButtonPlay).performClick();
        assertEquals(Arrays.asList("Guest Spot"), queued(a, 1));
        a.findViewById(R.id.mediaButton4).performClick();
        assertEquals(Arrays.asList("Guest Spot", "Guest Spot"), queued(a, 2));
        a.findViewById(R.id.mediaButton1).performClick();
        for (int i = 0; i < 150 && !(LibraryFixture.shown(a) instanceof AddToPlaylistFragment); i++) LibraryFixture.idle(100);
        assertTrue(String.valueOf(LibraryFixture.shown(a)), LibraryFixture.shown(a) instanceof AddToPlaylistFragment);
        LibraryFixture.pressBack(a);
        // The other tab mode, chosen in the toolbar's menu, shows at once on the open page as on the page opened
        // again: the same toolbar items (no "Album art" in the icons mode; the shown tab's items).
        LibraryFixture.toolbarItem(a, R.id.menu_toggleIconTabMode);
        for (int i = 0; i < 150 && (!toolbarItems(a).contains("Sort") || toolbarItems(a).contains("Album art")); i++) LibraryFixture.idle(100);
        List<String> icons = toolbarItems(a);
        assertTrue(icons.toString(), icons.contains("Sort") && !icons.contains("Album art"));
        LibraryFixture.pressBack(a);
        LibraryFixture.tapRow(a, "Guest Star", "Alpha Album", "Guest Spot");
        for (int i = 0; i < 150 && !toolbarItems(a).equals(icons); i++) LibraryFixture.idle(100);
        assertEquals(icons, toolbarItems(a));
        a.findViewById(R.id.mediaButtonPlay).performClick();
        assertEquals(Arrays.asList("Guest Spot"), queued(a, 1));
        LibraryFixture.toolbarItem(a, R.id.menu_toggleHorizontalTabMode);
        for (int i = 0; i < 150 && !toolbarItems(a).equals(text); i++) LibraryFixture.idle(100);
        assertEquals(text, toolbarItems(a));
    }

    /** The titles of the items the open artist page's toolbar shows (none while no artist page shows). */
    private static List<String> toolbarItems(Activity a) {
        List<String> titles = new java.util.ArrayList<>();
        for (Fragment page = LibraryFixture.shown(a); page != null; page = page.getParentFragment()) {
            if (!(page instanceof NowPlayingFragment)) continue;
            android.view.Menu menu = ((NowPlayingFragment) page).getToolbar().getMenu();
            for (int i = 0; i < menu.size(); i++) if (menu.getItem(i).isVisible()) titles.add(String.valueOf(menu.getItem(i).getTitle()));
        }
        return titles;
    }

    /** The titles in the queue, once it holds [count] of them (or after 20 s). */
    public static List<String> queued(Activity a, int count) throws Exception {
        List<String> q = SmartPlaylistTest.queued(a);
        for (long end = System.currentTimeMillis() + 20000; q.size() != count && System.currentTimeMillis() < end; ) {
            LibraryFixture.idle(100);
            q = SmartPlaylistTest.queued(a);
        }
        return q;
    }
}
