package app.library3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static prirelor.gmmp.playback.service.PlayingService.await;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.file.Files;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import albumartist.ZenneTraFragment;
import app.albumart2.AlbumArtSelectTest;
import app.artistlist.ArtistListFragment;
import app.avatar.LetterAvatarDrawable;
import app.nav.screens.ArtistListScreen;
import app.nav.screens.ZenneTraEntry;
import app.scanner.LibraryScanTest;
import artservices.LocalArtServer;
import prirelor.gmmp.LibraryFixture;
import prirelor.gmmp.R;

/**
 * The artist page's "Album art" item and a tap on its header picture open the artist image
 * selector, which lists the images the art services find for the artist (a local stand-in, reached at
 * the addresses in the settings); choosing one downloads it into the artist art folder, makes it the
 * artist's image, and the artist page's header shows it, as does the artist's row in the album artist list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the rows' pictures are drawn
public class ArtistArtSelectTest {
    @Rule public TemporaryFolder dir = new TemporaryFolder();
    LocalArtServer server;

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    static String art(Activity a) {
        return LibraryScanTest.query(a, "SELECT artist_art FROM artists WHERE artist = 'Alpha Band'").trim();
    }

    @Test
    public void theArtistPageOpensTheSelectorAndTheChosenImageShows() throws Exception {
        byte[] image = AlbumArtSelectTest.jpeg(0x00ffff);
        server = AlbumArtSelectTest.serveArt(dir.newFolder("images"), "Alpha Band.jpg", image);
        Activity a = LibraryFixture.startWithLibrary();
        LibraryFixture.openLibraryView(a, ArtistListScreen.class, ArtistListFragment.class, "Alpha Band");
        LibraryFixture.tapRow(a, "Alpha Band", "Alpha Album");

        // The header picture opens the selector, as the toolbar's "Album art" item does.
        a.findViewById(R.id.artistArtView).performClick();
        LibraryFixture.idle(1000);
        assertTrue(String.valueOf(LibraryFixture.shown(a)), LibraryFixture.shown(a) instanceof ArtistArtSelectorFragment);
        a.onBackPressed();
        LibraryFixture.idle(1000);
        LibraryFixture.toolbarItem(a, R.id.action_select_album_art);
        assertTrue(String.valueOf(LibraryFixture.shown(a)), LibraryFixture.shown(a) instanceof ArtistArtSelectorFragment);

        pick(a, url -> url.startsWith(server.baseAddress()));
        await(() -> art(a).contains("/artistart/"));
        assertArrayEquals(image, Files.readAllBytes(new File(art(a).substring(0, art(a).indexOf('|'))).toPath()));

        a.onBackPressed();
        await(() -> {
            LibraryFixture.idle(100);
            ImageView header = a.findViewById(R.id.artistArtView);
            return header != null && header.getDrawable() instanceof BitmapDrawable;
        });

        // The artist's row in the album artist list shows the picture, in the grid and list layouts; the row of
        // an artist without one keeps its letter.
        LibraryFixture.pressBack(a);
        LibraryFixture.pressBack(a);
        LibraryFixture.openLibraryView(a, ZenneTraEntry.class, ZenneTraFragment.class, "Alpha Band", "Beta Band");
        for (int layout : new int[] {R.id.library_ui_view_mode_main_lyrics_big, R.id.mode_split}) {
            assertTrue(LibraryFixture.tapMenuItem(a, layout));
            awaitRowPicture(a, 0x00ffff);
        }
        // Another picture chosen for the artist takes its place there.
        File other = new File(dir.getRoot(), "images/Alpha Band/artist.jpg");
        other.getParentFile().mkdirs();
        Files.write(other.toPath(), AlbumArtSelectTest.jpeg(0xff00ff));
        String first = art(a);
        LibraryFixture.pressBack(a);
        LibraryFixture.openLibraryView(a, ArtistListScreen.class, ArtistListFragment.class, "Alpha Band");
        LibraryFixture.tapRow(a, "Alpha Band", "Alpha Album");
        a.findViewById(R.id.artistArtView).performClick();
        pick(a, url -> url.endsWith("artist.jpg"));
        await(() -> !art(a).equals(first));
        for (int i = 0; i < 3; i++) LibraryFixture.pressBack(a);
        LibraryFixture.openLibraryView(a, ZenneTraEntry.class, ZenneTraFragment.class, "Alpha Band", "Beta Band");
        awaitRowPicture(a, 0xff00ff);
    }

    /** Taps the selector's picture whose address matches, once it is listed. */
    static void pick(Activity a, Predicate<String> url) throws Exception {
        RecyclerView[] list = new RecyclerView[1];
        int[] at = {-1};
        await(() -> {
            LibraryFixture.idle(100);
            list[0] = LibraryFixture.shown(a).requireView().findViewById(R.id.recycler_view);
            for (int i = 0; i < list[0].getChildCount(); i++) {
                ArtistArtViewHolder h = (ArtistArtViewHolder) list[0].getChildViewHolder(list[0].getChildAt(i));
                if (h.getArtist() != null && url.test(h.getArtist().url)) { at[0] = i; return true; }
            }
            return false;
        });
        list[0].getChildAt(at[0]).performClick();
    }

    /** Awaits Alpha Band's row in the shown list showing a picture of about the colour [rgb], and Beta Band's its letter. */
    static void awaitRowPicture(Activity a, int rgb) throws Exception {
        await(() -> {
            LibraryFixture.idle(100);
            ImageView letter = LibraryFixture.row(a, "Beta Band").findViewById(R.id.item_album_art);
            return AlbumArtSelectTest.shows(LibraryFixture.row(a, "Alpha Band"), rgb) && letter.getDrawable() instanceof LetterAvatarDrawable;
        });
    }
}
