package album2;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.nav.screens.ComposerListScreen;
import app.tags.AudioTag;
import app.tags.AudioTagCache;
import prirelor.gmmp.LibraryFixture;

/** Job 10: the library's composer row lists the composers of the scanned tracks; a composer's page its tracks. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ComposerBrowseTest {
    @Test
    public void composerListOpensAComposersMusic() throws Exception {
        // Besides the fixture's library: two pieces with composers.
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        music.mkdirs();
        String[][] pieces = {{"Sonata", "Clara Composer", "Piano Works"}, {"Etude", "Franz Composer", "Studies"}};
        for (int i = 0; i < pieces.length; i++) {
            File f = new File(music, "piece" + i + ".mp3");
            try (FileOutputStream o = new FileOutputStream(f)) {
                byte[] frame = new byte[417];
                frame[0] = (byte) 0xFF; frame[1] = (byte) 0xFB; frame[2] = (byte) 0x90; frame[3] = (byte) 0x44;
                for (int k = 0; k < 200; k++) o.write(frame);
            }
            AudioTag tag = AudioTagCache.factory.createTag(f.getPath());
            tag.setTrackName(pieces[i][0]);
            tag.setComposer(pieces[i][1]);
            tag.setArtist("Orchestra");
            tag.setAlbumArtist("Orchestra");
            tag.setAlbum(pieces[i][2]);
            tag.setGenre("Classical");
            assertTrue(tag.save());
        }
        Activity a = LibraryFixture.startWithLibrary();
        LibraryFixture.idle(1000);
        LibraryFixture.openLibraryView(a, ComposerListScreen.class);
        assertTrue(String.valueOf(LibraryFixture.shown(a)), LibraryFixture.shown(a) instanceof ComposerFragment);
        List<String> composers = LibraryFixture.texts(a);
        assertTrue(composers.toString(), composers.contains("Clara Composer") && composers.contains("Franz Composer"));

        // A composer's page lists that composer's tracks.
        LibraryFixture.tapRow(a, "Clara Composer");
        List<String> page = LibraryFixture.texts(a);
        assertTrue(page.toString(), page.contains("Sonata") && !page.contains("Etude"));
    }
}
