package app.library3;

import static org.junit.Assert.assertEquals;
import static prirelor.gmmp.playback.service.PlayingService.await;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.albumart2.AlbumArtSelectTest;
import app.coroutine.MediaUtils;
import app.media.ArtistArt;
import app.media.Episode;
import app.query.ArtistSearchColumn;
import app.storage.MediaPaths;
import app.storage.StorageLocation;
import app.ui.menu2.ArtistArtMenuHandler;
import artservices.LocalArtServer;
import prirelor.gmmp.data.database.GMDatabase;
import prirelor.gmmp.data.database.TestLibrary;

/**
 * Job 49: the artist image selector lists the images the art services find for the library's artist
 * (the services are a local stand-in, reached at the addresses in the settings), and choosing one
 * downloads it into the artist art folder and makes it the artist's image.
 */
@RunWith(RobolectricTestRunner.class)
public class ArtistArtSelectTest {
    @Rule public TemporaryFolder dir = new TemporaryFolder();
    LocalArtServer server;

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    static String artistImage(GMDatabase db, long id) throws Exception {
        return Executors.newSingleThreadExecutor().submit(() -> db.getGenreDao().findArtistSorted(MediaUtils.equalsCondition(ArtistSearchColumn.ID, id)).path).get();
    }

    @Test
    public void searchListsServiceImagesAndChoosingOneSavesIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestLibrary.sharedStorage();
        byte[] image = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 5, 6, 7, (byte) 0xFF, (byte) 0xD9};
        server = AlbumArtSelectTest.serveArt(dir.newFolder("images"), "Unknown.jpg", image);

        // An artist of the library.
        GMDatabase db = GMDatabase.getInstance(context);
        data.model.Track row = Executors.newSingleThreadExecutor().submit(() -> db.getGenreDao().getUnknownArtist()).get();
        Episode artist = new Episode(row.id);
        artist.name = row.artist;

        AppCompatActivity screen = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ArtistArtSelectorController selector = new ArtistArtSelectorController(context, new Bundle());
        ArtistArtSelectorState state = selector.getState();
        state.artist = artist;
        selector.bindLifecycle(screen);
        await(() -> state.getArtists() != null && state.getArtists().stream().anyMatch(a -> a.url.startsWith(server.baseAddress())));
        ArtistArt found = state.getArtists().stream().filter(a -> a.url.startsWith(server.baseAddress())).findFirst().get();

        ArtistArtMenuHandler menu = new ArtistArtMenuHandler(state);
        File target = new File(MediaPaths.pathFor(StorageLocation.ARTISTART), menu.prepareArtistCache().name + ".jpg");
        TestLibrary.writable(target);
        menu.fetchArtistArt(context, found.url);
        await(() -> artistImage(db, row.id) != null);
        String saved = artistImage(db, row.id);
        assertEquals(target.getAbsolutePath(), saved.substring(0, saved.indexOf('|')));
        assertEquals(image.length, target.length());
    }
}
