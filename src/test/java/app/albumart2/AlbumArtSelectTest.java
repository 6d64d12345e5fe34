package app.albumart2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static prirelor.gmmp.playback.service.PlayingService.await;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.coroutine.MediaUtils;
import app.media.AlbumArt;
import app.query.AlbumColumn;
import app.storage.MediaPaths;
import app.storage.StorageLocation;
import app.media.Release;
import app.ui.menu2.AlbumArtMenu;
import artservices.LocalArtServer;
import data.model.Album;
import prirelor.gmmp.data.database.GMDatabase;
import prirelor.gmmp.data.database.TestLibrary;

/**
 * Job 48: the album art selector lists the covers the art services find for the album (the services
 * are a local stand-in, reached at the addresses in the settings), and choosing one downloads it
 * into the art folder and makes it the album's art.
 */
@RunWith(RobolectricTestRunner.class)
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

    static Album saved(GMDatabase db, long id) throws Exception {
        return Executors.newSingleThreadExecutor().submit(() -> db.cacheDao().findAlbum(MediaUtils.equalsCondition(AlbumColumn.ID, id))).get();
    }

    @Test
    public void searchListsServiceCoversAndChoosingOneSavesIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestLibrary.sharedStorage();
        byte[] image = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 1, 2, 3, 4, (byte) 0xFF, (byte) 0xD9};
        server = serveArt(dir.newFolder("covers"), "The Artist - The Album.jpg", image);

        // An album of the library.
        GMDatabase db = GMDatabase.getInstance(context);
        Album row = Executors.newSingleThreadExecutor().submit(() -> db.cacheDao().getUnknownAlbum()).get();
        Release album = new Release(row.id);
        album.name = "The Album";
        album.artistName = "The Artist";

        AppCompatActivity screen = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AlbumArtSelectorView selector = new AlbumArtSelectorView(context, new android.os.Bundle());
        AlbumArtSelector state = selector.getState();
        state.source = album;
        new ArtLoadTask(selector, album, screen, state).run();
        await(() -> state.items3 != null && state.items3.stream().anyMatch(a -> a.url.startsWith(server.baseAddress())));
        AlbumArt found = state.items3.stream().filter(a -> a.url.startsWith(server.baseAddress())).findFirst().get();

        File target = new File(MediaPaths.pathFor(StorageLocation.ALBUMART), new AlbumArtMenu(state).ensureAlbumArtDir().buildKey() + ".jpg");
        TestLibrary.writable(target);
        new AlbumArtMenu(state).loadAlbumArt(context, found.url);
        await(() -> saved(db, row.id).albumArt != null);
        Album saved = saved(db, row.id);
        assertEquals(target.getAbsolutePath(), saved.albumArt.substring(0, saved.albumArt.indexOf('|')));
        assertEquals(image.length, target.length());
    }
}
