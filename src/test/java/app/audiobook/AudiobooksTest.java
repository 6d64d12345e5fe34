/*
 * Scans three songs given as pipe-separated fields; two share "Long Story" and "Audiobook" and one
 * is a pop song. It stores a bookmark in Chapter Two, then opens the library's Audiobooks row. The
 * book must show with its resume line and the pop album must not.
 */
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
import data.model.Checkpoint;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;
import prirelor.gmmp.data.database.GMDatabase;

/** The library's "Audiobooks" entry lists each audiobook folder as a book, with the chapter to resume. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp-xhdpi")
public class AudiobooksTest {

    @Test
    public void theAudiobooksEntryListsTheBookFoldersWithTheChapterToResume() throws Exception {
        Activity a = LibraryScanTest.startWithSongs("Chapter One|Narrator|Long Story|Audiobook",
                "Chapter Two|Narrator|Long Story|Audiobook", "Blue Moon|Singer|Songs|Pop");
        // The listener left the book 15 s into its second chapter.
        long id = Long.parseLong(LibraryScanTest.query(a, "SELECT song_id FROM tracks WHERE track_name = 'Chapter Two'").trim());
        // Pairs the id from the SQL query above with a position of 15000 ms.
        Checkpoint mark = new Checkpoint(id, 15000);
        mark.timestamp = 1;
        // The insert runs on the io scheduler and blockingGet waits for it, so the bookmark is
        // stored before the row is opened.
        Single.fromCallable(() -> GMDatabase.getInstance(a).getTrackDao().insertBookmark(mark)).subscribeOn(Schedulers.io()).blockingGet();
        List<String> shown = AlbumArtistsTest.openLibraryRow(a, "Audiobooks", "Long Story");
        assertTrue(shown.toString(), shown.contains("Long Story"));
        // 15000 ms shows as minutes and seconds, 00:15.
        assertTrue(shown.toString(), shown.contains("Resume: Chapter Two at 00:15"));
        assertFalse(shown.toString(), shown.contains("Songs"));
    }
}
