/*
 * Checks playlist reading and writing against real files in a temporary folder. Each test first
 * calls tracks(), which sets the fields write() and the expected lists depend on. read() then goes
 * through the same Playlist path the program uses, so reading and saving are checked through one
 * reader.
 */
package media.playlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
import org.robolectric.shadows.ShadowEnvironment;

import app.files.FileEntry;
import prirelor.gmmp.data.database.TestLibrary;

/** Playlist files (M3U, PLS, WPL) are read into the tracks they name, and written back readable. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistFileTest {
    @Rule public TemporaryFolder dir = new TemporaryFolder();

    private File a, b, lists;

    /**
     * Writes UTF-8 text into the lists folder, so relative names inside it resolve against that
     * folder.
     */
    private File write(String name, String text) throws Exception {
        File f = new File(lists, name);
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    /**
     * Must run before write() or any expected list, since lists, a and b are null until it does.
     */
    private void tracks() throws Exception {
        // The device's shared storage, where the program keeps playlists.
        ShadowEnvironment.setExternalStorageDirectory(dir.getRoot().toPath());
        ShadowEnvironment.addExternalDir(dir.getRoot().getPath());
        File music = dir.newFolder("music");
        new File(music, "sub").mkdirs();
        // File.equals compares path strings, so the expected tracks are held in canonical form,
        // which is what the read entries are compared against.
        a = new File(music, "a.mp3").getCanonicalFile();
        b = new File(music, "sub/b.mp3").getCanonicalFile();
        // The tracks must exist on disk; the reader drops names with no file, as missing.mp3
        // shows.
        Files.write(a.toPath(), new byte[16]);
        Files.write(b.toPath(), new byte[16]);
        lists = dir.newFolder("lists");
    }

    /**
     * Loads the list into Playlist.entries and keeps only each entry's file, in the order the
     * reader produced.
     */
    private static List<File> read(File playlistFile) {
        Playlist p = new Playlist(new FileEntry(playlistFile, null));
        p.loadPlaylist();
        List<File> files = new ArrayList<>();
        for (FileEntry e : p.entries) files.add(e.file);
        return files;
    }

    @Test
    public void readsM3uPlsAndWplEntriesInOrder() throws Exception {
        tracks();
        // Comments and non-audio lines are skipped, "../" and Windows paths resolve beside the list, missing ones drop.
        File m3u = write("list.m3u", "#EXTM3U\n#EXTINF:12,A\n../music/a.mp3\n\n" + b.getPath()
                + "\ncover.jpg\n..\\music\\sub\\b.mp3\nmissing.mp3\n");
        // The four track lines give a, b, b: a relative path, an absolute path, and a backslash
        // path that names b again. cover.jpg and missing.mp3 add nothing.
        assertEquals(Arrays.asList(a, b, b), read(m3u));

        // Both "File1" and lowercase "file2" count as tracks, while Title, NumberOfEntries and
        // Version lines add none.
        File pls = write("list.pls", "[playlist]\nFile1=" + a.getPath() + "\nTitle1=A\nfile2=../music/sub/b.mp3\n"
                + "NumberOfEntries=2\nVersion=2");
        assertEquals(Arrays.asList(a, b), read(pls));

        File wpl = write("list.wpl", "<?wpl version=\"1.0\"?><smil><head/><body><seq><media src=\"../music/sub/b.mp3\"/>"
                + "<media src=\"" + a.getPath() + "\"/></seq></body></smil>");
        // The media order in the sequence, b then a, is kept.
        assertEquals(Arrays.asList(b, a), read(wpl));

        // A list file that does not exist reads as empty rather than failing.
        assertTrue(read(new File(lists, "gone.m3u")).isEmpty());
    }

    @Test
    public void savedPlaylistsReadBackTheSameTracks() throws Exception {
        tracks();
        for (String name : new String[] {"out.m3u", "out.pls", "out.wpl"}) {
            File f = new File(lists, name);
            TestLibrary.writable(f);
            Playlist p = new Playlist(new FileEntry(f, null));
            // Added as b then a, the reverse of name order, so a writer that sorts would fail the
            // read-back check.
            p.entries.add(new FileEntry(b, null));
            p.entries.add(new FileEntry(a, null));
            assertTrue(name, p.save());
            assertEquals(name, Arrays.asList(b, a), read(f));
            // PLS numbers its entries from 1, as the format does.
            assertTrue(!name.endsWith(".pls") || Files.readAllLines(f.toPath()).contains("File1=" + b.getPath()));
        }
    }
}
