package album2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ImageView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.nav.screens.ComposerListScreen;
import app.playlistadd.AddToPlaylistFragment;
import app.smartplaylist.SmartPlaylistTest;
import app.tags.AudioTag;
import prirelor.gmmp.LibraryFixture;
import prirelor.gmmp.R;

/**
 * The library's composer row lists the composers of the scanned tracks; a composer's page (its name in its
 * toolbar, in both layouts) its tracks, whose Play (shown once its Grid item switches the page to the list layout)
 * plays them; its floating button shows its picture (Add to list) clear of the rows and opens the playlist picker.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ComposerBrowseTest {
    @Test
    public void composerListOpensAComposersMusic() throws Exception {
        // Besides the fixture's library: two pieces with composers.
        String[][] pieces = {{"Sonata", "Clara Composer", "Piano Works"}, {"Etude", "Franz Composer", "Studies"}};
        for (int i = 0; i < pieces.length; i++) {
            AudioTag tag = LibraryFixture.track("piece" + i + ".mp3", pieces[i][0], "Orchestra", pieces[i][2], "Classical");
            tag.setComposer(pieces[i][1]);
            assertTrue(tag.save());
        }
        // And enough more of Clara's, each its own album, that her page's list reaches the floating button.
        for (int i = 1; i <= 14; i++) {
            AudioTag tag = LibraryFixture.track("toccata" + i + ".mp3", "Toccata " + i, "Orchestra", "Book " + i, "Classical");
            tag.setComposer("Clara Composer");
            assertTrue(tag.save());
        }
        Activity a = LibraryFixture.startWithLibrary();
        LibraryFixture.idle(1000);
        List<String> composers = LibraryFixture.openLibraryView(a, ComposerListScreen.class, ComposerFragment.class, "Clara Composer", "Franz Composer");
        assertTrue(composers.toString(), composers.contains("Clara Composer") && composers.contains("Franz Composer"));

        // A composer's page, its name in the toolbar, lists that composer's tracks.
        List<String> page = LibraryFixture.tapRow(a, "Clara Composer", "Sonata", "Book 7");
        assertTrue(page.toString(), page.contains("Sonata") && !page.contains("Etude") && page.contains("Clara Composer"));
        // In grid layout a phone's toolbar hides Play; the Grid item switches to the list layout, which shows it.
        assertFalse(LibraryFixture.toolbarItemShown(a, R.id.play_selection));
        assertTrue(LibraryFixture.clearOfRows(a, a.findViewById(R.id.ab_fab)));
        LibraryFixture.toolbarItem(a, R.id.menu_layout_grid);
        for (int i = 0; i < 150 && !LibraryFixture.toolbarItemShown(a, R.id.play_selection); i++) LibraryFixture.idle(100);
        assertTrue(LibraryFixture.toolbarItemShown(a, R.id.play_selection));
        assertTrue(LibraryFixture.texts(a).contains("Clara Composer"));
        LibraryFixture.toolbarItem(a, R.id.play_selection);
        List<String> queued = SmartPlaylistTest.queued(a);
        assertTrue(queued.toString(), queued.size() == 15 && queued.contains("Sonata") && !queued.contains("Etude"));
        // The floating button shows its picture in the list layout too, clear of the rows; a press opens the playlist
        // picker.
        for (int i = 0; i < 150 && !LibraryFixture.texts(a).contains("Book 9"); i++) LibraryFixture.idle(100);
        ImageView fab = a.findViewById(R.id.ab_fab);
        assertTrue(fab.isShown() && LibraryFixture.clearOfRows(a, fab));
        fab.performClick();
        for (int i = 0; i < 150 && !(LibraryFixture.shown(a) instanceof AddToPlaylistFragment); i++) LibraryFixture.idle(100);
        assertTrue(String.valueOf(LibraryFixture.shown(a)), LibraryFixture.shown(a) instanceof AddToPlaylistFragment);
    }
}
