package app.folderbrowser;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Bundle;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.files.FileEntry;
import app.files.SourceFileEntry;
import app.storage.FolderRoots;
import app.tags.AudioTag;
import app.tags.AudioTagCache;
import prirelor.gmmp.data.database.TestLibrary;
import settings.AppPreferences;

/** Job 14: the folder browser lists a folder's subfolders, tracks (with their tags) and playlists, under its path. */
@RunWith(RobolectricTestRunner.class)
public class FolderBrowserTest {
    @Rule public TemporaryFolder dir = new TemporaryFolder();

    static void mp3(File f, String title) throws Exception {
        TestLibrary.silentMp3(f, 50);
        AudioTag tag = AudioTagCache.factory.createTag(f.getPath());
        tag.setTrackName(title);
        tag.save();
    }

    static List<String> names(List<FileEntry> entries) {
        List<String> out = new ArrayList<>();
        for (FileEntry e : entries) {
            out.add(e.file.getName() + (e instanceof SourceFileEntry ? "=" + ((SourceFileEntry) e).source.getTrackName() : ""));
        }
        return out;
    }

    @Test
    public void listsAFolderUnderItsPath() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        File music = dir.newFolder("Music");
        File album = new File(music, "Album");
        new File(album, "Disc 2").mkdirs();
        mp3(new File(album, "b.mp3"), "Second");
        mp3(new File(album, "a.mp3"), "First");
        Files.write(new File(album, "cover.jpg").toPath(), new byte[8]);
        Files.write(new File(album, "mix.m3u").toPath(), "a.mp3\n".getBytes(StandardCharsets.UTF_8));
        // The one library folder is the browser's root.
        AppPreferences.sharedPreferences().edit().putStringSet("scanner_scanFolders",
                new java.util.HashSet<>(Arrays.asList(music.getPath()))).commit();

        FolderFragment browser = new FolderFragment(c, new Bundle());
        assertEquals(Arrays.asList("Album"), names(browser.loadItems(FolderRoots.ROOT)));
        // Folders first, then tracks by name with their titles, then the playlist; other files are left out.
        assertEquals(Arrays.asList("Disc 2", "a.mp3=First", "b.mp3=Second", "mix.m3u"), names(browser.loadItems(album)));
        assertEquals(Arrays.asList("Music", "Album", "Disc 2"), names(browser.buildBreadcrumbs(new File(album, "Disc 2"))));
    }
}
