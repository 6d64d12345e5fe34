/*
 * Tests the CastMediaServer in two ways: directly, with raw HTTP requests over a socket to a
 * server started on a free port, and through the app, where Robolectric shadows replace the Cast
 * framework so that a simulated session start makes the app serve the playing file. The shadows
 * share static fields: ShadowCastContext.getSharedInstance(Context) fills options and
 * ShadowSessionManager.sessions, the app registers its listener on that session manager, and the
 * test then builds a CastSession and reports it to that listener. Each response is read raw until
 * the server closes the connection, and body keeps what follows the header block.
 */
package app.cast2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.mediarouter.media.MediaRouteDescriptor;
import androidx.mediarouter.media.MediaRouteProvider;
import androidx.mediarouter.media.MediaRouteProviderDescriptor;
import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;

import java.net.InetAddress;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import app.async.TaskQueue;
import app.event.CurrentTrackEvent;
import app.media.Track2;
import app.nav.screens.NowPlayingPage;
import app.nowplaying.NowPlayingFragment;
import prirelor.gmmp.Launcher;
import prirelor.gmmp.LibraryFixture;
import prirelor.gmmp.R;
import prirelor.gmmp.data.database.TestLibrary;
import prirelor.gmmp.playback.service.PlayingService;
import prirelor.gmmp.playback.service.ServiceTests;

/**
 * The cast device fetches the playing track from the program's own HTTP server
 * (/chromecast?id=N, with byte ranges for seeking; /art?id=N its cover). Only offered tracks are served.
 * From the start: the now playing page shows the cast button, and a cast session's start has the program
 * serve the playing file on this machine. Traffic stays on the loopback address.
 */
@RunWith(RobolectricTestRunner.class)
public class CastMediaServerTest {
    /**
     * Gives each test a fresh temporary directory, which holds the silent MP3 and the cover file.
     */
    @Rule public TemporaryFolder dir = new TemporaryFolder();

    /**
     * The Cast framework up to Play services, which this host lacks: as the framework does, the shared context is
     * built with the options of the provider the manifest names; its sessions are this host's (ShadowSessionManager).
     */
    @Implements(value = CastContext.class, isInAndroidSdk = false)
    public static class ShadowCastContext {
        /**
         * Built on the first getSharedInstance(Context) call and returned by every later call,
         * including the no-argument one, which gives null until then.
         */
        static CastContext shared;
        /**
         * Set together with shared; getMergedSelector reads its receiver application id, so that
         * method needs getSharedInstance(Context) to have run first.
         */
        static CastOptions options;

        /**
         * The empty body means calling the real constructor below does none of the framework's own
         * setup.
         */
        @Implementation
        protected void __constructor__(Context context, CastOptions options, List<SessionProvider> providers,
                com.google.android.gms.internal.cast.zzaj router) {
        }

        @Implementation
        protected static CastContext getSharedInstance(Context context) throws Exception {
            if (shared == null) {
                // The options provider class is named in the application's manifest meta-data; no
                // meta-data, or no entry under the key, ends in IllegalStateException.
                Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
                String name = meta == null ? null : meta.getString(CastContext.OPTIONS_PROVIDER_CLASS_NAME_KEY);
                if (name == null) throw new IllegalStateException("No OptionsProvider is named in the manifest");
                // The provider is created reflectively, so it needs an accessible no-argument
                // constructor.
                options = ((OptionsProvider) Class.forName(name).getDeclaredConstructor().newInstance()).getCastOptions(context);
                // Goes through the empty shadowed constructor above, with null for the providers
                // list and the router.
                shared = ReflectionHelpers.callConstructor(CastContext.class, ClassParameter.from(Context.class, context),
                        ClassParameter.from(CastOptions.class, options), ClassParameter.from(List.class, null),
                        ClassParameter.from(com.google.android.gms.internal.cast.zzaj.class, null));
                // Created once here and kept in the other shadow's static field, so
                // getSessionManager returns this same object on every call.
                ShadowSessionManager.sessions = new SessionManager(null, context.getApplicationContext());
            }
            return shared;
        }

        @Implementation
        protected static CastContext getSharedInstance() {
            return shared;
        }

        @Implementation
        protected SessionManager getSessionManager() {
            return ShadowSessionManager.sessions;
        }

        @Implementation
        protected MediaRouteSelector getMergedSelector() {
            // Matches routes whose control category is the cast category for the configured
            // receiver id.
            return new MediaRouteSelector.Builder()
                    .addControlCategory(CastMediaControlIntent.categoryForCast(options.getReceiverApplicationId())).build();
        }

        @Implementation
        protected int getCastState() {
            // A fixed value; the listener methods below do nothing, so no change of cast state is
            // ever reported.
            return 2;
        }

        @Implementation
        protected void addCastStateListener(CastStateListener listener) {
        }

        @Implementation
        protected void removeCastStateListener(CastStateListener listener) {
        }
    }

    /** This host has no Play services: what the framework would load from them is missing. */
    @Implements(value = GoogleApiAvailabilityLight.class, isInAndroidSdk = false)
    public static class ShadowGoogleApiAvailabilityLight {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
            // Reports Play services as missing on every call, whatever version is asked for.
            return ConnectionResult.SERVICE_MISSING;
        }
    }

    /** A Cast device on this machine's network: a media route for the cast category of the program's receiver. */
    static final class CastDevice extends MediaRouteProvider {
        /**
         * Publishes one enabled route, "tv", whose control filter carries the cast category of the
         * default media receiver id.
         */
        CastDevice(Context context) {
            super(context);
            IntentFilter cast = new IntentFilter();
            cast.addCategory(CastMediaControlIntent.categoryForCast(CastMediaControlIntent.DEFAULT_MEDIA_RECEIVER_APPLICATION_ID));
            setDescriptor(new MediaRouteProviderDescriptor.Builder()
                    .addRoute(new MediaRouteDescriptor.Builder("tv", "Living room TV").addControlFilter(cast).setEnabled(true).build()).build());
        }
    }

    /** The session manager: keeps the program's listener, to which a device's session start is reported. */
    @Implements(value = SessionManager.class, isInAndroidSdk = false)
    public static class ShadowSessionManager {
        static SessionManager sessions;
        /**
         * Holds only the latest listener; removing any listener clears it, whatever was passed.
         */
        static SessionManagerListener<CastSession> listener;
        /**
         * Set by the test before the session start is reported, so a getCurrentCastSession call
         * then returns that session.
         */
        static CastSession current;

        @Implementation
        @SuppressWarnings("unchecked")
        protected void addSessionManagerListener(SessionManagerListener listener, Class type) {
            ShadowSessionManager.listener = listener;
        }

        @Implementation
        protected void removeSessionManagerListener(SessionManagerListener listener, Class type) {
            ShadowSessionManager.listener = null;
        }

        @Implementation
        protected CastSession getCurrentCastSession() {
            return current;
        }
    }

    /**
     * Decodes with ISO-8859-1 so every byte maps to one character and status lines compare
     * exactly.
     */
    private static String request(int port, String head) throws Exception {
        return new String(exchange(port, head), StandardCharsets.ISO_8859_1);
    }

    private static byte[] exchange(int port, String head) throws Exception {
        return exchange("127.0.0.1", port, head);
    }

    /**
     * Sends the request head followed by a blank line and reads until the server closes the
     * stream, so it depends on the server closing after one response.
     */
    private static byte[] exchange(String host, int port, String head) throws Exception {
        // Only ConnectException is retried: up to 151 tries, 100 ms apart, about 15 seconds, while
        // nothing listens on the port yet; after that the last failure is rethrown.
        for (int attempt = 0; ; attempt++) {
            try (Socket socket = new Socket(host, port)) {
                // A read that blocks for 5 seconds throws SocketTimeoutException, which is not
                // retried and fails the test.
                socket.setSoTimeout(5000);
                OutputStream out = socket.getOutputStream();
                out.write((head + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                InputStream in = socket.getInputStream();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int read;
                // read returns -1 at end of stream, which ends the loop.
                while ((read = in.read(buffer)) >= 0) {
                    bytes.write(buffer, 0, read);
                }
                return bytes.toByteArray();
            } catch (java.net.ConnectException notYet) {
                // The accept loop starts on a background thread.
                if (attempt >= 150) {
                    throw notYet;
                }
                Thread.sleep(100);
            }
        }
    }

    /**
     * Returns the bytes after the first CRLF CRLF; a response with no such separator gives an
     * empty array.
     */
    private static byte[] body(byte[] response) {
        // The bound i + 3 < length keeps all four compared bytes inside the array.
        for (int i = 0; i + 3 < response.length; i++) {
            if (response[i] == '\r' && response[i + 1] == '\n' && response[i + 2] == '\r' && response[i + 3] == '\n') {
                return Arrays.copyOfRange(response, i + 4, response.length);
            }
        }
        return new byte[0];
    }

    @Test
    public void servesOfferedTracksWholeAndByRange() throws Exception {
        File audio = File.createTempFile("cast", ".mp3");
        audio.deleteOnExit();
        // The content varies byte by byte, so a range read from the wrong offset would not compare
        // equal; for example byte 100 is (byte) 700, which is -68.
        byte[] data = new byte[10000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 7);
        }
        try (FileOutputStream out = new FileOutputStream(audio)) {
            out.write(data);
        }
        int port;
        // Lets the system choose a free port and closes the socket at once so the server can bind
        // that port.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        CastMediaServer server = new CastMediaServer(port);
        Track2 track = new Track2(42L);
        track.filePath = audio.getPath();
        // Only offered tracks are served; id 42 is offered before the server starts.
        server.offer(track);
        server.start();
        try {
            assertTrue(server.isRunning());

            // A whole-file request: status 200, the audio/mpeg type for the .mp3 file, and all
            // 10000 bytes.
            byte[] whole = exchange(port, "GET /chromecast?id=42 HTTP/1.1\r\nHost: 127.0.0.1");
            String head = new String(whole, StandardCharsets.ISO_8859_1);
            assertTrue(head, head.startsWith("HTTP/1.1 200"));
            assertTrue(head, head.contains("audio/mpeg"));
            assertArrayEquals(data, body(whole));

            // A receiver that seeks asks for a byte range and gets only those bytes.
            byte[] part = exchange(port, "GET /chromecast?id=42 HTTP/1.1\r\nRange: bytes=100-199");
            String partHead = new String(part, StandardCharsets.ISO_8859_1);
            assertTrue(partHead, partHead.startsWith("HTTP/1.1 206"));
            // bytes=100-199 is inclusive: 100 bytes, the same as copyOfRange(data, 100, 200), with
            // the total length 10000 after the slash.
            assertTrue(partHead, partHead.contains("Content-Range: bytes 100-199/10000"));
            assertArrayEquals(Arrays.copyOfRange(data, 100, 200), body(part));

            // Tracks that were not offered are not served.
            assertTrue(request(port, "GET /chromecast?id=7 HTTP/1.1").startsWith("HTTP/1.1 404"));
            // A path other than /chromecast gives 404 even for the offered id.
            assertTrue(request(port, "GET /other?id=42 HTTP/1.1").startsWith("HTTP/1.1 404"));
            // The extension match ignores case: .FLAC maps to audio/flac.
            assertEquals("audio/flac", CastMediaServer.mimeTypeOf("/music/a.FLAC"));
        } finally {
            // Stops the task queue's threads whether or not the assertions passed.
            TaskQueue.instance.shutdownNow(true);
        }
    }

    @Test
    @Config(shadows = {ShadowCastContext.class, ShadowSessionManager.class, ShadowGoogleApiAvailabilityLight.class}, qualifiers = "w360dp-h640dp-xhdpi")
    public void theCastButtonShowsAndASessionStartServesThePlayingFile() throws Exception {
        // The device's Wi-Fi address, which the program hands the receiver: this machine.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // The loopback address becomes the Wi-Fi address, so the host the app hands out leads back
        // to this machine.
        Shadows.shadowOf(wifi).setInetAddress(InetAddress.getLoopbackAddress());
        // Makes the Wi-Fi manager's connection info return the WifiInfo set up above.
        Shadows.shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        File song = TestLibrary.silentMp3(new File(dir.getRoot(), "song.mp3"), 40);
        byte[] cover = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, 1, 2, 3};
        // The cover is written beside the song as cover.jpg; the /art request at the end expects
        // exactly these bytes back.
        java.nio.file.Files.write(new File(dir.getRoot(), "cover.jpg").toPath(), cover);
        Activity a = Launcher.start();
        PlayingService.playFile(song);

        // A Cast device is on the network (as the framework's discovery reports it): the now playing page's toolbar
        // shows the cast button.
        MediaRouter.getInstance(a).addProvider(new CastDevice(a));
        // Posting the page event opens the now playing page; the await then polls until that
        // fragment is shown and its toolbar's cast item is visible.
        EventBus.getDefault().post(new NowPlayingPage());
        ServiceTests.await(() -> {
            // Returns false instead of failing while another fragment is still shown, so polling
            // goes on.
            if (!(LibraryFixture.shown(a) instanceof NowPlayingFragment)) return false;
            MenuItem cast = ((Toolbar) LibraryFixture.shown(a).requireView().findViewById(R.id.nowplaying_toolbar)).getMenu().findItem(R.id.action_cast);
            return cast != null && cast.isVisible();
        });

        // A device's session starts (as the framework reports it): the program's server serves the playing file and its cover.
        ServiceTests.await(() -> ShadowSessionManager.listener != null);
        // The session is built from the same options and cast category the shadow context derived
        // from the manifest's provider.
        ShadowSessionManager.current = new CastSession(a, CastMediaControlIntent.categoryForCast(ShadowCastContext.options.getReceiverApplicationId()),
                "session-1", ShadowCastContext.options, null);
        // Calls the listener the app registered, which the await above waited for, as the
        // framework would report a started session.
        ShadowSessionManager.listener.onSessionStarted(ShadowSessionManager.current, "session-1");
        // The id comes from the sticky current track event, so the requests name the track that is
        // playing.
        long id = EventBus.getDefault().getStickyEvent(CurrentTrackEvent.class).currentTrack.id;
        int port = CastMediaServer.PORT;
        // formatIpAddress turns the int address back into dotted form; for the loopback address
        // set above this is 127.0.0.1.
        String host = Formatter.formatIpAddress(wifi.getIpAddress());
        String media = "GET /chromecast?id=" + id + " HTTP/1.1";
        // Polls until the server answers 200, since nothing here waits for the session start to
        // finish serving; connection refusals are already retried inside exchange.
        ServiceTests.await(() -> new String(exchange(host, port, media), StandardCharsets.ISO_8859_1).startsWith("HTTP/1.1 200"));
        // The served body must equal the song file byte for byte.
        assertArrayEquals(java.nio.file.Files.readAllBytes(song.toPath()), body(exchange(host, port, media)));
        // The art request for the same id must return exactly the cover bytes written earlier.
        assertArrayEquals(cover, body(exchange(host, port, "GET /art?id=" + id + " HTTP/1.1")));
    }
}
