package app.albumart2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static prirelor.gmmp.playback.service.PlayingService.await;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowActivity;

import org.greenrobot.eventbus.EventBus;

import app.adapter.AlbumListFragment;
import app.bottomnav2.MiniPlayerTest;
import app.nav.screens.NowPlayingPage;
import app.nowplaying.NowPlayingFragment;
import app.nav.screens.AlbumListScreen;
import app.scanner.LibraryScanTest;
import app.tags.AudioTag;
import artservices.LocalArtServer;
import prirelor.gmmp.LibraryFixture;
import prirelor.gmmp.R;

/**
 * With the album page's large artwork layout (a setting), a tap on an album's cover opens the
 * album art selector, which lists the picture in the album's tags, the one in its folder and those the
 * art services find (a local stand-in, reached at the addresses in the settings); each choice, and an
 * image picked from the gallery, becomes the album's art, which the album page, the mini player and now playing
 * (while a track of the album plays, also when opened again) show at once, and the album list shows it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumArtSelectTest {
    @Rule public TemporaryFolder dir = new TemporaryFolder();
    LocalArtServer server;

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    /** The art services: a local stand-in serving [image] as [name] from [folder], at the addresses put in the settings. */
    public static LocalArtServer serveArt(File folder, String name, byte[] image) throws Exception {
        Files.write(new File(folder, name).toPath(), image);
        LocalArtServer server = LocalArtServer.start(folder, 0, "localhost");
        SharedPreferences.Editor settings = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        for (Map.Entry<String, String> e : server.settings().entrySet()) settings.putString(e.getKey(), e.getValue());
        settings.commit();
        return server;
    }

    /** A JPEG picture of one colour. */
    public static byte[] jpeg(int rgb) throws Exception {
        java.awt.image.BufferedImage picture = new java.awt.image.BufferedImage(40, 40, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 40; x++) for (int y = 0; y < 40; y++) picture.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(picture, "jpg", out);
        return out.toByteArray();
    }

    static String art(Activity a) {
        return LibraryScanTest.query(a, "SELECT album_art FROM albums WHERE album = 'Covered Album'").trim();
    }

    /** Taps the selector's picture whose address matches, once it is listed. */
    static void choose(Activity a, Predicate<String> url) throws Exception {
        RecyclerView[] tile = new RecyclerView[1];
        int[] at = {-1};
        await(() -> {
            RecyclerView list = LibraryFixture.shown(a).requireView().findViewById(R.id.recycler_view);
            for (int i = 0; i < list.getChildCount(); i++) {
                AlbumArtViewHolder h = (AlbumArtViewHolder) list.getChildViewHolder(list.getChildAt(i));
                if (h.getAlbumArt() != null && url.test(h.getAlbumArt().url)) { tile[0] = list; at[0] = i; return true; }
            }
            LibraryFixture.idle(100);
            return false;
        });
        tile[0].getChildAt(at[0]).performClick();
    }

    @Test
    public void theAlbumCoverOpensTheSelectorAndEachChoiceBecomesTheAlbumsArt() throws Exception {
        byte[] online = jpeg(0x0000ff);
        server = serveArt(dir.newFolder("covers"), "Cover Band - Covered Album.jpg", online);
        AudioTag tag = LibraryFixture.track("Covered/c.mp3", "Cover Song", "Cover Band", "Covered Album", "Pop");
        tag.setAlbumArt(jpeg(0x00ff00));
        LibraryScanTest.save(tag);
        File folder = new File(new File(tag.getFilename()).getParentFile(), "folder.jpg");
        Files.write(folder.toPath(), jpeg(0xff0000));
        Activity a = LibraryFixture.startWithLibrary();

        // Settings: the album page with large artwork.
        ListPreference layout = LibraryFixture.settingsPage(a, R.xml.settings_advanced_library, "settings_screen_advanced_library")
                .findPreference("albumDetailsState_layoutStyle");
        if (layout.callChangeListener("1")) layout.setValue("1");
        a.onBackPressed();
        a.onBackPressed();
        LibraryFixture.idle(500);

        LibraryFixture.openLibraryView(a, AlbumListScreen.class, AlbumListFragment.class, "Covered Album");
        LibraryFixture.tapRow(a, "Covered Album", "0. Cover Song");
        // A track of the album plays.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(tag.getFilename()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        LibraryFixture.tapRow(a, "0. Cover Song");
        a.findViewById(R.id.albumArtImageView).performClick();
        LibraryFixture.idle(1000);
        assertTrue(String.valueOf(LibraryFixture.shown(a)), LibraryFixture.shown(a) instanceof AlbumArtSelectorFragment);

        // An online picture is downloaded into the art folder and named in the album row.
        choose(a, url -> url.startsWith(server.baseAddress()));
        await(() -> art(a).contains("/albumart/"));
        assertArrayEquals(online, Files.readAllBytes(new File(art(a).substring(0, art(a).indexOf('|'))).toPath()));
        // The picture in the album's tags, and the one in its folder.
        choose(a, url -> url.startsWith("EMB|"));
        await(() -> art(a).startsWith("EMB|" + tag.getFilename() + "|"));
        choose(a, url -> url.startsWith(folder.getPath()));
        await(() -> art(a).startsWith(folder.getPath() + "|"));
        // An image picked from the gallery.
        File picked = dir.newFile("picked.jpg");
        Files.write(picked.toPath(), jpeg(0xffff00));
        LibraryFixture.toolbarItem(a, R.id.open_gallery);
        ShadowActivity screen = Shadows.shadowOf(a);
        Intent request = screen.getNextStartedActivityForResult().intent;
        screen.receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        await(() -> art(a).equals(picked.getPath()));

        // The album page and the mini player show the chosen cover at once.
        a.onBackPressed();
        await(() -> { LibraryFixture.idle(100); return shows(a.findViewById(R.id.albumArtImageView), 0xffff00); });
        await(() -> { LibraryFixture.idle(100); return shows(MiniPlayerTest.host(a).getArtView(), 0xffff00); });

        // The album list shows the album's art.
        a.onBackPressed();
        LibraryFixture.idle(1000);
        await(() -> {
            LibraryFixture.idle(100);
            android.view.View row = LibraryFixture.shown(a).requireView();
            return LibraryFixture.texts(row).contains("Covered Album") && coverShown(row);
        });
        // So does now playing (opened as the mini player's tap opens it).
        EventBus.getDefault().post(new NowPlayingPage());
        await(() -> { LibraryFixture.idle(100); return LibraryFixture.shown(a) instanceof NowPlayingFragment
                && shows(LibraryFixture.shown(a).requireView().findViewById(R.id.nowplaying_album_art_view), 0xffff00); });
        // And when it is opened again.
        LibraryFixture.pressBack(a);
        await(() -> { LibraryFixture.idle(100); return !(LibraryFixture.shown(a) instanceof NowPlayingFragment); });
        EventBus.getDefault().post(new NowPlayingPage());
        await(() -> { LibraryFixture.idle(100); return LibraryFixture.shown(a) instanceof NowPlayingFragment
                && shows(LibraryFixture.shown(a).requireView().findViewById(R.id.nowplaying_album_art_view), 0xffff00); });
    }

    /** Whether the view, or a shown image view in it, shows a picture of about the colour [rgb] (at its middle). */
    public static boolean shows(android.view.View v, int rgb) {
        if (v.getVisibility() != android.view.View.VISIBLE) return false;
        if (v instanceof ImageView && ((ImageView) v).getDrawable() instanceof BitmapDrawable) {
            Bitmap b = ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap().copy(Bitmap.Config.ARGB_8888, false);
            int p = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
            return Math.abs(Color.red(p) - Color.red(rgb)) + Math.abs(Color.green(p) - Color.green(rgb)) + Math.abs(Color.blue(p) - Color.blue(rgb)) < 90;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) if (shows(((android.view.ViewGroup) v).getChildAt(i), rgb)) return true;
        }
        return false;
    }

    /** Whether a row's picture shows a bitmap (the chosen art; an album without art shows a letter). */
    static boolean coverShown(android.view.View v) {
        if (v instanceof ImageView && v.getId() == R.id.item_album_art) return ((ImageView) v).getDrawable() instanceof BitmapDrawable;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) if (coverShown(((android.view.ViewGroup) v).getChildAt(i))) return true;
        }
        return false;
    }
}
