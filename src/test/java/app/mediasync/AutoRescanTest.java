package app.mediasync;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.scanner.LibraryScanTest;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.TestScheduler;

/** When the device's media library reports a new file, the running program rescans and the file lands in the library. */
@RunWith(RobolectricTestRunner.class)
public class AutoRescanTest {

    /** Stands in for the device's media library: audio rows (_id, date_added in seconds) and their change notices. */
    public static class MediaLibrary extends ContentProvider {
        static final List<long[]> rows = new ArrayList<>();

        @Override public boolean onCreate() { rows.clear(); return true; }

        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Audio.Media._ID});
            for (long[] row : rows) {
                if (selection == null || row[1] > Long.parseLong(args[0])) c.addRow(new Object[] {row[0]});
            }
            c.setNotificationUri(getContext().getContentResolver(), uri);
            return c;
        }

        @Override public Uri insert(Uri uri, ContentValues values) {
            rows.add(new long[] {rows.size() + 1, values.getAsLong(MediaStore.Audio.Media.DATE_ADDED)});
            getContext().getContentResolver().notifyChange(uri, null);
            return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
        }

        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        @Override public String getType(Uri uri) { return null; }
    }

    @After
    public void resetSchedulers() {
        RxJavaPlugins.reset();
    }

    @Test
    public void aFileTheMediaLibraryAddsIsScannedIntoTheLibrary() throws Exception {
        // The program waits 15 s for the media library to settle; the test's clock stands in for that wait.
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        Robolectric.setupContentProvider(MediaLibrary.class, MediaStore.AUTHORITY);
        Activity a = LibraryScanTest.startWithSongs();
        assertEquals("", LibraryScanTest.query(a, "SELECT track_name FROM tracks"));

        // Each change is scanned: the finished scan lets the next queued one go.
        addSong(a, "New Song");
        assertEquals("New Song\n", awaitTracks(a, clock, 1));
        addSong(a, "Later Song");
        assertEquals("New Song\nLater Song\n", awaitTracks(a, clock, 2));
    }

    static void addSong(Activity a, String title) throws Exception {
        Thread.sleep(1000); // the media library stamps whole seconds
        File song = LibraryScanTest.taggedMp3(new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_MUSIC), title + ".mp3"), title, "An Artist", "An Album", 1);
        ContentValues row = new ContentValues();
        row.put(MediaStore.Audio.Media.DATE_ADDED, song.lastModified() / 1000);
        a.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
    }

    /** The library's track names once it holds the given count (or after about 10 s). */
    static String awaitTracks(Activity a, TestScheduler clock, int count) throws Exception {
        String tracks = "";
        for (int i = 0; i < 200 && tracks.split("\n", -1).length <= count; i++) {
            ShadowLooper.idleMainLooper();
            clock.advanceTimeBy(15, TimeUnit.SECONDS);
            Thread.sleep(100);
            LibraryScanTest.awaitScanThread();
            tracks = LibraryScanTest.query(a, "SELECT track_name FROM tracks ORDER BY song_id");
        }
        return tracks;
    }
}
