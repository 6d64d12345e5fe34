package albumartist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.artistlist.ArtistBrowseTest;
import app.scanner.LibraryScanTest;
import app.smartplaylist.SmartPlaylistTest;
import prirelor.gmmp.Launcher;
import prirelor.gmmp.LibraryFixture;
import prirelor.gmmp.R;

/**
 * The library's "album artists" entry (with their count) lists the album artists of the scanned tracks by name
 * (in the list layout, a row's More options menu plays its tracks);
 * an album artist's page shows the name and its albums below it, and plays and enqueues the album artist's tracks
 * from its toolbar and its header buttons.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AlbumArtistsTest {

    static View withText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the library screen's row with the given name and returns the texts then shown. */
    public static List<String> openLibraryRow(Activity a, String name, String awaited) throws Exception {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View row = withText(a.getWindow().getDecorView(), name);
        for (int i = 0; i < 150 && row == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            row = withText(a.getWindow().getDecorView(), name);
        }
        assertNotNull("the library lists " + name, row);
        while (!row.isClickable()) row = (View) row.getParent();
        row.performClick();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 150 && !shown.contains(awaited); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            shown.clear();
            Launcher.texts(a.getWindow().getDecorView(), shown);
        }
        return shown;
    }

    @Test
    public void theAlbumArtistsEntryListsTheAlbumArtists() throws Exception {
        // Three track artists, two album artists: a singer sings on the orchestra's album.
        java.io.File music = LibraryScanTest.musicFolder();
        String[][] songs = {{"Blue Moon", "Singer", "Orchestra"}, {"Night", "Orchestra", "Orchestra"}, {"Red Sky", "Band", "Band"}};
        for (String[] s : songs) {
            app.tags.AudioTag tag = LibraryScanTest.mp3Tag(new java.io.File(music, s[0] + ".mp3"), s[0], s[1], s[2] + " Album");
            tag.setAlbumArtist(s[2]);
            LibraryScanTest.save(tag);
        }
        Activity a = LibraryScanTest.start();
        LibraryScanTest.awaitScanThread();
        // Each row counts what it names (the counts follow a scan after the program's 10 s delay).
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 200 && !rows.containsAll(Arrays.asList("2 Album artists", "3 Artists")); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            rows.clear();
            Launcher.texts(a.getWindow().getDecorView(), rows);
        }
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("2 Album artists", "3 Artists")));

        List<String> shown = openLibraryRow(a, "Album artists", "Orchestra");
        assertTrue(shown.toString(), shown.contains("Band") && shown.contains("Orchestra") && !shown.contains("Singer"));
        // In the list layout, a row's More options button opens the album artist's menu; its Play plays that
        // album artist's tracks.
        assertTrue(LibraryFixture.tapMenuItem(a, R.id.mode_split)); // Layout 1: the list layout
        for (int i = 0; i < 150 && LibraryFixture.columns(a) != 1; i++) LibraryFixture.idle(100);
        android.view.Menu menu = LibraryFixture.rowMenu(a, "Band");
        List<String> items = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) if (menu.getItem(i).isVisible()) items.add(menu.getItem(i).getTitle().toString());
        assertEquals(Arrays.asList("Play", "Play next", "Enqueue", "Shuffle", "Add to playlist", "Tag editor", "Delete", "Select artist art"), items);
        LibraryFixture.choose(a, menu, R.id.selection_action_0);
        assertEquals(Arrays.asList("Red Sky"), SmartPlaylistTest.queued(a));
        // An album artist's page plays that album artist's tracks from its toolbar.
        LibraryFixture.tapRow(a, "Orchestra", "Orchestra Album");
        // Its header shows the name, and its first rows show below it, inside the window.
        com.google.android.material.appbar.CollapsingToolbarLayout header = a.findViewById(R.id.nowPlayingCollapsingToolbar);
        int[] at = new int[2];
        LibraryFixture.row(a, "Orchestra Album").getLocationOnScreen(at);
        assertTrue(at[1] + " in " + header.getHeight(), "Orchestra".contentEquals(header.getTitle()) && header.getHeight() < at[1] && at[1] < a.getWindow().getDecorView().getHeight() * 2 / 3);
        LibraryFixture.toolbarItem(a, R.id.play);
        assertEquals(Arrays.asList("Blue Moon", "Night"), ArtistBrowseTest.queued(a, 2));
        // Its header buttons (Play first) and its floating button (shuffle) show their pictures; Enqueue appends the
        // album artist's tracks, Play plays them.
        for (int id : new int[] {R.id.mediaButtonPlay, R.id.mediaButton1, R.id.mediaButton2, R.id.mediaButton3, R.id.mediaButton4, R.id.fab}) {
            assertNotNull(((android.widget.ImageView) a.findViewById(id)).getDrawable());
        }
        a.findViewById(R.id.mediaButton4).performClick();
        assertEquals(Arrays.asList("Blue Moon", "Night", "Blue Moon", "Night"), ArtistBrowseTest.queued(a, 4));
        a.findViewById(R.id.mediaButtonPlay).performClick();
        assertEquals(Arrays.asList("Blue Moon", "Night"), ArtistBrowseTest.queued(a, 2));
    }
}
