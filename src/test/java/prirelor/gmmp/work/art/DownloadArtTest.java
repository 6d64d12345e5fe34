/*
 * Starts the app, points every art service setting at a loopback server built here, and lays out
 * two albums: one with a folder.jpg beside its song and one with no picture. The test then clicks
 * the row that downloads missing art and polls the albums table until both rows name art. The
 * server thread appends each request target to the shared requests list, and the test thread reads
 * that list to learn which searches and image fetches the app made.
 */
package prirelor.gmmp.work.art;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import prirelor.gmmp.Launcher;
import prirelor.gmmp.LibraryFixture;
import prirelor.gmmp.R;
import prirelor.gmmp.data.database.GMDatabase;
import prirelor.gmmp.data.database.TestLibrary;
import prirelor.gmmp.search.ArtServices;
import settings.AppPreferences;

/**
 * "Download missing art", a row of the artwork settings, finds each album without art a
 * picture: the cover in the album's folder when there is one (the album row then names it), else from
 * the art services (here a stand-in iTunes search on the loopback), asking for the album and fetching
 * the largest picture offered.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadArtTest {
    /**
     * The bytes are compared as they stand, both for the folder cover and for the downloaded file,
     * so they never need to decode as a picture.
     */
    static final byte[] IMAGE = "not really a jpeg".getBytes(StandardCharsets.US_ASCII);
    /**
     * The server thread appends while the test thread calls contains and toString, so the list
     * must tolerate concurrent reads and writes.
     */
    final List<String> requests = new CopyOnWriteArrayList<>();

    /** The stand-in art service: an iTunes album search and the image it names. */
    int serve() throws Exception {
        // Port 0 takes any free port, and that port is written into the search answer so the image
        // address leads back to this server.
        ServerSocket server = new ServerSocket(0);
        int port = server.getLocalPort();
        Thread t = new Thread(() -> {
            while (true) {
                try (Socket s = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
                    // The target is the second word of the request line, e.g. "GET
                    // /search?term=B+Artist+b+album&entity=album HTTP/1.1" gives
                    // "/search?term=B+Artist+b+album&entity=album".
                    String target = in.readLine().split(" ")[1];
                    // Skips the header lines up to the blank line that ends them; no request body
                    // is read.
                    for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) { }
                    requests.add(target);
                    // Any /search target gets one result naming 100x100bb.jpg on this port, and
                    // only /art/10000x10000bb.jpg gets the image. Every other path, the 100x100
                    // address included, gets 404, so a fetched image proves the app asked for the
                    // larger size.
                    byte[] body = target.startsWith("/search")
                            ? ("{\"results\":[{\"artworkUrl100\":\"http://localhost:" + port + "/art/100x100bb.jpg\"}]}").getBytes(StandardCharsets.UTF_8)
                            : target.equals("/art/10000x10000bb.jpg") ? IMAGE : null;
                    OutputStream out = s.getOutputStream();
                    String head = body == null ? "HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n"
                            : "HTTP/1.1 200 OK\r\nContent-Length: " + body.length + "\r\n";
                    // Each response closes its connection, and the try block closes the socket
                    // before the next accept.
                    out.write((head + "Connection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                    if (body != null) out.write(body);
                    out.flush();
                } catch (Exception e) {
                    // Any exception ends the loop, and with it the server.
                    return;
                }
            }
        });
        // A daemon thread lets the JVM exit while this one is blocked in accept.
        t.setDaemon(true);
        t.start();
        return port;
    }

    /**
     * Runs the query on a new single-thread executor and waits for it, so the read happens off the
     * test's main-looper thread; gives null when no row has that album name.
     */
    static String art(GMDatabase db, String album) throws Exception {
        return Executors.newSingleThreadExecutor().submit(() -> {
            try (Cursor c = db.getOpenHelper().getReadableDatabase().query("SELECT album_art FROM albums WHERE album = ?", new Object[] {album})) {
                return c.moveToFirst() ? c.getString(0) : null;
            }
        }).get();
    }

    @Test
    public void missingArtComesFromTheFolderOrTheArtService() throws Exception {
        Activity activity = Launcher.start();
        Context context = RuntimeEnvironment.getApplication();
        int port = serve();
        // Every service's address is set, so whichever service the app tries, the request reaches
        // this server and nothing leaves the loopback.
        for (String service : new String[] {ArtServices.ITUNES, ArtServices.SPOTIFY_ACCOUNTS, ArtServices.SPOTIFY_API,
                ArtServices.MUSICBRAINZ, ArtServices.COVER_ART_ARCHIVE, ArtServices.FANART_TV, ArtServices.DISCOGS}) {
            AppPreferences.getSharedPreferences().edit().putString(ArtServices.settingKey(service), "http://localhost:" + port + "/").commit();
        }
        File storage = TestLibrary.sharedStorage();
        File a = new File(storage, "A"), b = new File(storage, "B");
        a.mkdirs();
        b.mkdirs();
        File cover = new File(a, "folder.jpg");
        try (FileOutputStream o = new FileOutputStream(cover)) { o.write(IMAGE); }
        String songA = TestLibrary.silentMp3(new File(a, "a.mp3"), 10).getPath();
        String songB = TestLibrary.silentMp3(new File(b, "b.mp3"), 10).getPath();
        GMDatabase db = GMDatabase.getInstance(context);
        Executors.newSingleThreadExecutor().submit(() -> {
            TestLibrary.addTrack(db, "A", songA, 40000);
            return TestLibrary.addTrack(db, "B", songB, 40000);
        }).get();

        // The artwork settings page's "Download missing art" row.
        LibraryFixture.settingsPage(activity, R.xml.settings_advanced_artwork, "settings_screen_advanced_artwork").findPreference("art_downloadMissing").performClick();
        // Polls up to 300 times, 50 ms apart (about 15 s), idling the main looper each time so
        // posted work runs. It stops once the large image has been requested and A's row names
        // art.
        for (int i = 0; i < 300 && (!requests.contains("/art/10000x10000bb.jpg") || art(db, "A Album") == null); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // The failure message is the stored value, which must be the folder cover's path followed
        // by "|".
        assertTrue(art(db, "A Album"), art(db, "A Album").startsWith(cover.getPath() + "|"));
        // The album with no picture in its folder is looked up by album artist and title, and the
        // largest size of the picture found is fetched, saved, and named in the album row.
        assertTrue(requests.toString(), requests.contains("/search?term=B+Artist+b+album&entity=album"));
        assertTrue(requests.toString(), requests.contains("/art/10000x10000bb.jpg"));
        // B's row can be written after the image request is seen, so it is polled for separately.
        for (int i = 0; i < 300 && art(db, "B Album") == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertArrayEquals(IMAGE, java.nio.file.Files.readAllBytes(new File(art(db, "B Album")).toPath()));
        // No search is made for album A, whose folder cover was enough.
        assertFalse(requests.toString(), requests.toString().contains("A+Artist+a+album"));
    }
}
