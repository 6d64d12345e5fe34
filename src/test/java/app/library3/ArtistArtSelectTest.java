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

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.albumart2.AlbumArtSelectTest;
import app.artistlist.ArtistListFragment;
import app.nav.screens.ArtistListScreen;
import app.scanner.LibraryScanTest;
import artservices.LocalArtServer;
import prirelor.gmmp.LibraryFixture;
import prirelor.gmmp.R;

/**
 * Job 49: the artist page's "Album art" item and a tap on its header picture open the artist image
 * selector, which lists the images the art services find for the artist (a local stand-in, reached at
 * the addresses in the settings); choosing one downloads it into the artist art folder, makes it the
 * artist's image, and the artist page's header shows it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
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

        RecyclerView[] list = new RecyclerView[1];
        int[] at = {-1};
        await(() -> {
            LibraryFixture.idle(100);
            list[0] = LibraryFixture.shown(a).requireView().findViewById(R.id.recycler_view);
            for (int i = 0; i < list[0].getChildCount(); i++) {
                ArtistArtViewHolder h = (ArtistArtViewHolder) list[0].getChildViewHolder(list[0].getChildAt(i));
                if (h.getArtist() != null && h.getArtist().url.startsWith(server.baseAddress())) { at[0] = i; return true; }
            }
            return false;
        });
        list[0].getChildAt(at[0]).performClick();
        await(() -> art(a).contains("/artistart/"));
        assertArrayEquals(image, Files.readAllBytes(new File(art(a).substring(0, art(a).indexOf('|'))).toPath()));

        a.onBackPressed();
        await(() -> {
            LibraryFixture.idle(100);
            ImageView header = a.findViewById(R.id.artistArtView);
            return header != null && header.getDrawable() instanceof BitmapDrawable;
        });
    }
}
