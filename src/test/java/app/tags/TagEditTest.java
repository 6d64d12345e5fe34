package app.tags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import prirelor.gmmp.data.database.TestLibrary;

/** Job 45: a tag edit is written to the file, and the library's next read of that file sees it. */
@RunWith(RobolectricTestRunner.class)
public class TagEditTest {
    @Rule public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void editedTagsAreReadBackAndTheCachedTagIsDropped() throws Exception {
        String path = TestLibrary.silentMp3(dir.newFile("song.mp3"), 200).getPath();
        // GMMPApplication hands the audio engine's tag reader to the cache.
        AudioTag before = AudioTagCache.getTag(path);
        assertTrue(before.isValid());
        assertSame(before, AudioTagCache.getTag(path));

        AudioTag edit = AudioTagCache.factory.createTag(path);
        edit.setTrackName("Song Title");
        edit.setArtist("The Artist");
        edit.setAlbum("The Album");
        edit.setTrackNo(3);
        edit.setYear(1999);
        assertTrue(edit.save());
        new File(path).setLastModified(System.currentTimeMillis() + 5000);

        AudioTag after = AudioTagCache.getTag(path);
        assertNotSame(before, after);
        assertEquals("Song Title", after.getTrackName());
        assertEquals("The Artist", after.getArtist());
        assertEquals("The Album", after.getAlbum());
        assertEquals(3, after.getTrackNo());
        assertEquals(1999, after.getYear());
        assertTrue(after.getLength() > 0);
    }
}
