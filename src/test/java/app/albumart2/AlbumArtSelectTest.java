package app.albumart2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static prirelor.gmmp.playback.service.PlayingService.await;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import java.io.File;
import java.io.FileOutputStream;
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
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;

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

    static Album saved(GMDatabase db, long id) throws Exception {
        return Executors.newSingleThreadExecutor().submit(() -> db.cacheDao().findAlbum(MediaUtils.equalsCondition(AlbumColumn.ID, id))).get();
    }

    @Test
    public void searchListsServiceCoversAndChoosingOneSavesIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The device's shared storage.
        ShadowEnvironment.setExternalStorageDirectory(dir.newFolder("storage").toPath());
        ShadowEnvironment.addExternalDir(dir.getRoot() + "/storage");
        File covers = dir.newFolder("covers");
        byte[] image = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 1, 2, 3, 4, (byte) 0xFF, (byte) 0xD9};
        Files.write(new File(covers, "The Artist - The Album.jpg").toPath(), image);
        server = LocalArtServer.start(covers, 0, "localhost");
        SharedPreferences.Editor settings = PreferenceManager.getDefaultSharedPreferences(context).edit();
        for (Map.Entry<String, String> e : server.settings().entrySet()) settings.putString(e.getKey(), e.getValue());
        settings.commit();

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

        // This host's content resolver can't close a file it opened (Java 17 module rules), so the
        // art file the download writes is opened directly.
        File target = new File(MediaPaths.pathFor(StorageLocation.ALBUMART), new AlbumArtMenu(state).ensureAlbumArtDir().buildKey() + ".jpg");
        Shadows.shadowOf(context.getContentResolver()).registerOutputStreamSupplier(Uri.fromFile(target), () -> {
            try {
                return new FileOutputStream(target);
            } catch (java.io.IOException e) {
                throw new RuntimeException(e);
            }
        });
        new AlbumArtMenu(state).loadAlbumArt(context, found.url);
        await(() -> saved(db, row.id).albumArt != null);
        Album saved = saved(db, row.id);
        assertEquals(target.getAbsolutePath(), saved.albumArt.substring(0, saved.albumArt.indexOf('|')));
        assertEquals(image.length, target.length());
    }
}
