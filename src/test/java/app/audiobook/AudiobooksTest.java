package app.audiobook;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import albumartist.AlbumArtistsTest;
import app.scanner.LibraryScanTest;

/** Job 15: the library's "Audiobooks" entry lists each audiobook folder as a book. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp-xhdpi")
public class AudiobooksTest {

    @Test
    public void theAudiobooksEntryListsTheBookFolders() throws Exception {
        Activity a = LibraryScanTest.startWithSongs("Chapter One|Narrator|Long Story|Audiobook",
                "Chapter Two|Narrator|Long Story|Audiobook", "Blue Moon|Singer|Songs|Pop");
        List<String> shown = AlbumArtistsTest.openLibraryRow(a, "Audiobooks", "Long Story");
        assertTrue(shown.toString(), shown.contains("Long Story"));
        assertFalse(shown.toString(), shown.contains("Songs"));
    }
}
