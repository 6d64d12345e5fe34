package app.player;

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

import app.nav.screens.YearListScreen;
import app.tags.AudioTag;
import app.tags.AudioTagCache;
import prirelor.gmmp.LibraryFixture;

/** Job 11: the library's year row lists the years of the scanned tracks; a year opens its details. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class YearBrowseTest {
    @Test
    public void yearListOpensAYearsTracks() throws Exception {
        // Besides the fixture's library (no years): two pieces of different years.
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        music.mkdirs();
        String[][] pieces = {{"Old Tune", "1987"}, {"New Tune", "2005"}};
        for (int i = 0; i < pieces.length; i++) {
            File f = new File(music, "dated" + i + ".mp3");
            try (FileOutputStream o = new FileOutputStream(f)) {
                byte[] frame = new byte[417];
                frame[0] = (byte) 0xFF; frame[1] = (byte) 0xFB; frame[2] = (byte) 0x90; frame[3] = (byte) 0x44;
                for (int k = 0; k < 200; k++) o.write(frame);
            }
            AudioTag tag = AudioTagCache.factory.createTag(f.getPath());
            tag.setTrackName(pieces[i][0]);
            tag.setArtist("Dated Band");
            tag.setAlbumArtist("Dated Band");
            tag.setAlbum("Dated Album");
            tag.setGenre("Pop");
            tag.setYear(Integer.parseInt(pieces[i][1]));
            assertTrue(tag.save());
        }
        Activity a = LibraryFixture.startWithLibrary();
        LibraryFixture.idle(1000);
        LibraryFixture.openLibraryView(a, YearListScreen.class);
        assertTrue(String.valueOf(LibraryFixture.shown(a)), LibraryFixture.shown(a) instanceof YearListFragment);
        List<String> years = LibraryFixture.texts(a);
        assertTrue(years.toString(), years.contains("1987") && years.contains("2005"));

        LibraryFixture.tapRow(a, "1987");
        List<String> details = LibraryFixture.texts(a);
        assertTrue(details.toString(), details.contains("Old Tune") && !details.contains("New Tune"));
    }
}
