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

import org.junit.Test;

import app.async.TaskQueue;
import app.media.Track2;

/**
 * Job 59: the cast device fetches the playing track from the program's own HTTP server
 * (/chromecast?id=N, with byte ranges for seeking). Only offered tracks are served. Traffic
 * stays on the loopback address.
 */
public class CastMediaServerTest {
    private static String request(int port, String head) throws Exception {
        return new String(exchange(port, head), StandardCharsets.ISO_8859_1);
    }

    private static byte[] exchange(int port, String head) throws Exception {
        for (int attempt = 0; ; attempt++) {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                socket.setSoTimeout(5000);
                OutputStream out = socket.getOutputStream();
                out.write((head + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                InputStream in = socket.getInputStream();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) >= 0) {
                    bytes.write(buffer, 0, read);
                }
                return bytes.toByteArray();
            } catch (java.net.ConnectException notYet) {
                // The accept loop starts on a background thread.
                if (attempt >= 50) {
                    throw notYet;
                }
                Thread.sleep(100);
            }
        }
    }

    private static byte[] body(byte[] response) {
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
        byte[] data = new byte[10000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 7);
        }
        try (FileOutputStream out = new FileOutputStream(audio)) {
            out.write(data);
        }
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        CastMediaServer server = new CastMediaServer(port);
        Track2 track = new Track2(42L);
        track.filePath = audio.getPath();
        server.offer(track);
        server.start();
        try {
            assertTrue(server.isRunning());

            byte[] whole = exchange(port, "GET /chromecast?id=42 HTTP/1.1\r\nHost: 127.0.0.1");
            String head = new String(whole, StandardCharsets.ISO_8859_1);
            assertTrue(head, head.startsWith("HTTP/1.1 200"));
            assertTrue(head, head.contains("audio/mpeg"));
            assertArrayEquals(data, body(whole));

            // A receiver that seeks asks for a byte range and gets only those bytes.
            byte[] part = exchange(port, "GET /chromecast?id=42 HTTP/1.1\r\nRange: bytes=100-199");
            String partHead = new String(part, StandardCharsets.ISO_8859_1);
            assertTrue(partHead, partHead.startsWith("HTTP/1.1 206"));
            assertTrue(partHead, partHead.contains("Content-Range: bytes 100-199/10000"));
            assertArrayEquals(Arrays.copyOfRange(data, 100, 200), body(part));

            // Tracks that were not offered are not served.
            assertTrue(request(port, "GET /chromecast?id=7 HTTP/1.1").startsWith("HTTP/1.1 404"));
            assertTrue(request(port, "GET /other?id=42 HTTP/1.1").startsWith("HTTP/1.1 404"));
            assertEquals("audio/flac", CastMediaServer.mimeTypeOf("/music/a.FLAC"));
        } finally {
            TaskQueue.instance.shutdownNow(true);
        }
    }
}
