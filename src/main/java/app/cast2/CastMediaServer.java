/*
 * Serves track audio and covers over HTTP to a cast receiver, only for tracks registered by id
 * through offer(). start() submits run() to TaskQueue.instance once; run() accepts connections and
 * hands each to serve() as its own queued task. serve() reads the request line and headers, takes
 * the path for the id parameter from the shared paths map, and routes to sendFile() or sendArt().
 * Both build their status and headers through writeHead(), and every connection answers one
 * request and is then closed.
 */
package app.cast2;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.async.TaskQueue;
import app.media.Playable;
import prirelor.gmmp.audioengine.Tag;

/**
 * The small HTTP server the cast device fetches its media from, on port 9999 of the phone's
 * address: GET (or HEAD) /chromecast?id=N streams the audio file of track N (byte ranges
 * supported, so the receiver can seek), /art?id=N gives its cover (the embedded art, else a
 * cover image in the file's folder). Only tracks handed to offer() are served. The accept loop
 * and the connections run on TaskQueue.instance; TaskQueue.instance.shutdownNow(true) stops them.
 */
public final class CastMediaServer implements Runnable {
    public static final int PORT = 9999;

    /** How often (ms) the accept loop looks whether it was asked to stop. */
    private static final int ACCEPT_TIMEOUT = 500;
    /**
     * Checked in this order by folderArt(), so the first of these names present in the track's
     * folder is the one served.
     */
    private static final String[] FOLDER_ART = {"cover.jpg", "folder.jpg", "front.jpg", "album.jpg", "cover.png", "folder.png", "front.png"};

    private final int port;
    /**
     * Track id to file path; connection tasks on the queue's threads read it while offer() may add
     * to it, hence the concurrent map.
     */
    private final Map<Long, String> paths = new ConcurrentHashMap<>();
    /**
     * Volatile so isRunning() on another thread sees the value run() resets in its finally block.
     */
    private volatile boolean running;

    public CastMediaServer() {
        this(PORT);
    }

    public CastMediaServer(int port) {
        this.port = port;
    }

    /** Lets the server serve this track (by its id) from now on. */
    public void offer(Playable playable) {
        String path = playable.getPath();
        // A track without a path is not registered, so a request for its id gets 404.
        if (path != null) {
            paths.put(playable.getId(), path);
        }
    }

    public boolean isRunning() {
        return running;
    }

    /** Starts the accept loop unless it runs already. */
    public synchronized void start() {
        if (running) {
            return;
        }
        running = true;
        TaskQueue.instance.submit(this);
    }

    @Override
    public void run() {
        ServerSocket server = null;
        try {
            // Created unbound so the reuse-address option is set before bind, letting a restart
            // rebind the port soon after a previous socket closed.
            server = new ServerSocket();
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress(port));
            // Without this timeout accept() would block indefinitely and the interrupt check in
            // the loop condition would never run while no receiver connects.
            server.setSoTimeout(ACCEPT_TIMEOUT);
            while (!Thread.currentThread().isInterrupted()) {
                Socket client;
                try {
                    client = server.accept();
                } catch (SocketTimeoutException timeout) {
                    continue;
                }
                try {
                    TaskQueue.instance.submit(() -> serve(client));
                } catch (RuntimeException rejected) {
                    // The queue was shut down meanwhile: stop serving.
                    closeQuietly(client);
                    break;
                }
            }
        } catch (IOException e) {
            // The port is taken or the socket failed: casting then has no media.
        } finally {
            closeQuietly(server);
            // Cleared on every exit, including a failed bind, so a later start() can launch the
            // loop again.
            running = false;
        }
    }

    /** Answers one request on the connection, then closes it. */
    void serve(Socket client) {
        try {
            // A receiver that stops sending headers releases this task after 30 s, when the read
            // fails with an IOException.
            client.setSoTimeout(30000);
            InputStream in = new BufferedInputStream(client.getInputStream());
            OutputStream out = client.getOutputStream();
            String requestLine = readLine(in);
            if (requestLine == null) {
                return;
            }
            String range = null;
            String line;
            // All headers are consumed up to the blank line; only Range is kept, matched
            // case-insensitively on the name before the first colon.
            while ((line = readLine(in)) != null && !line.isEmpty()) {
                int colon = line.indexOf(':');
                if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Range")) {
                    range = line.substring(colon + 1).trim();
                }
            }
            // "GET /chromecast?id=42 HTTP/1.1" splits into method "GET" and target
            // "/chromecast?id=42"; the protocol part is not used.
            String[] parts = requestLine.split(" ");
            if (parts.length < 2) {
                sendStatus(out, 400, "Bad Request");
                return;
            }
            String method = parts[0];
            boolean head = method.equals("HEAD");
            if (!head && !method.equals("GET")) {
                sendStatus(out, 405, "Method Not Allowed");
                return;
            }
            String target = parts[1];
            String route = target;
            String query = "";
            int question = target.indexOf('?');
            if (question >= 0) {
                route = target.substring(0, question);
                query = target.substring(question + 1);
            }
            // The id is resolved before the route, so an unknown or missing id gives 404 on both
            // routes.
            String path = pathOf(query);
            if (path == null) {
                sendStatus(out, 404, "Not Found");
            } else if (route.equals("/chromecast")) {
                sendFile(out, new File(path), mimeTypeOf(path), range, head);
            } else if (route.equals("/art")) {
                sendArt(out, path, head);
            } else {
                sendStatus(out, 404, "Not Found");
            }
        } catch (IOException e) {
            // The receiver went away: nothing to answer.
        } finally {
            closeQuietly(client);
        }
    }

    /** The file of the offered track named by the id parameter, or null. */
    private String pathOf(String query) {
        // The first pair named exactly "id" decides; "a=1&id=7" looks up 7, and "id=x" yields null
        // without checking later pairs.
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals("id")) {
                try {
                    long id = Long.parseLong(URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    return paths.get(id);
                } catch (NumberFormatException | IOException e) {
                    return null;
                }
            }
        }
        return null;
    }

    private static void sendFile(OutputStream out, File file, String mimeType, String range, boolean head) throws IOException {
        if (!file.isFile()) {
            sendStatus(out, 404, "Not Found");
            return;
        }
        long length = file.length();
        long start = 0;
        long end = length - 1;
        boolean partial = false;
        // Only the first range of a list is honoured. For a 1000-byte file: "bytes=100-199" gives
        // start 100, end 199; "bytes=-300" gives 700 to 999; "bytes=900-" gives 900 to 999;
        // "bytes=0-5000" clamps end to 999.
        if (range != null && range.startsWith("bytes=")) {
            String spec = range.substring(6).split(",")[0].trim();
            int dash = spec.indexOf('-');
            try {
                if (dash == 0) {
                    // The last N bytes.
                    long suffix = Long.parseLong(spec.substring(1));
                    start = Math.max(0, length - suffix);
                } else if (dash > 0) {
                    start = Long.parseLong(spec.substring(0, dash));
                    if (dash < spec.length() - 1) {
                        end = Math.min(end, Long.parseLong(spec.substring(dash + 1)));
                    }
                }
                partial = true;
            } catch (NumberFormatException ignored) {
                // An unreadable range gets the whole file.
            }
            // "bytes=1000-" on a 1000-byte file, or any range on an empty file, starts past the
            // end and is answered 416 with the total length.
            if (partial && (start >= length || start > end)) {
                writeHead(out, "416 Range Not Satisfiable", null, 0, "Content-Range: bytes */" + length + "\r\n");
                return;
            }
        }
        // With the example "bytes=100-199" on 1000 bytes this is 100, sent with Content-Range
        // "bytes 100-199/1000" and status 206.
        long count = end - start + 1;
        String extra = "Accept-Ranges: bytes\r\n";
        if (partial) {
            extra += "Content-Range: bytes " + start + "-" + end + "/" + length + "\r\n";
        }
        writeHead(out, partial ? "206 Partial Content" : "200 OK", mimeType, count, extra);
        // HEAD gets the same headers as GET, so the receiver can learn length and range support
        // without the body.
        if (head) {
            return;
        }
        try (RandomAccessFile input = new RandomAccessFile(file, "r")) {
            input.seek(start);
            byte[] buffer = new byte[64 * 1024];
            while (count > 0) {
                // Each read is capped by the remaining count so no more than Content-Length bytes
                // are written; a file that ends early stops the loop.
                int read = input.read(buffer, 0, (int) Math.min(buffer.length, count));
                if (read < 0) {
                    break;
                }
                out.write(buffer, 0, read);
                count -= read;
            }
        }
        out.flush();
    }

    private static void sendArt(OutputStream out, String audioPath, boolean head) throws IOException {
        byte[] art = null;
        try {
            // Any runtime failure reading the tag falls through to the folder images, as does an
            // empty or absent embedded picture.
            art = new Tag(audioPath, true).getAlbumArtRaw();
        } catch (RuntimeException e) {
            // An unreadable tag: look in the folder.
        }
        if (art == null || art.length == 0) {
            // getParentFile() is null for a bare file name, which folderArt() turns into null and
            // so a 404.
            art = folderArt(new File(audioPath).getParentFile());
        }
        if (art == null || art.length == 0) {
            sendStatus(out, 404, "Not Found");
            return;
        }
        writeHead(out, "200 OK", imageTypeOf(art), art.length, "");
        if (!head) {
            out.write(art);
        }
        out.flush();
    }

    /**
     * The whole image is read into memory because its length must be known for Content-Length
     * before any byte is written.
     */
    private static byte[] folderArt(File folder) throws IOException {
        if (folder == null) {
            return null;
        }
        for (String name : FOLDER_ART) {
            File image = new File(folder, name);
            if (image.isFile()) {
                try (InputStream input = new FileInputStream(image)) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[16 * 1024];
                    int read;
                    while ((read = input.read(buffer)) >= 0) {
                        bytes.write(buffer, 0, read);
                    }
                    return bytes.toByteArray();
                }
            }
        }
        return null;
    }

    static String mimeTypeOf(String path) {
        // Locale.US keeps lowercasing independent of the device language, so an upper-case
        // extension such as "MP3" still matches its case.
        String name = path.toLowerCase(Locale.US);
        int dot = name.lastIndexOf('.');
        // A name without a dot gives an empty extension and therefore the generic octet-stream
        // type.
        String extension = dot >= 0 ? name.substring(dot + 1) : "";
        switch (extension) {
            case "mp3":
                return "audio/mpeg";
            case "flac":
                return "audio/flac";
            case "ogg":
            case "oga":
            case "opus":
                return "audio/ogg";
            case "m4a":
            case "m4b":
            case "mp4":
            case "aac":
                return "audio/mp4";
            case "wav":
                return "audio/wav";
            case "webm":
                return "audio/webm";
            default:
                return "application/octet-stream";
        }
    }

    private static String imageTypeOf(byte[] image) {
        // Only the leading PNG signature bytes are checked; any other image is labelled JPEG.
        if (image.length > 3 && (image[0] & 0xFF) == 0x89 && image[1] == 'P' && image[2] == 'N' && image[3] == 'G') {
            return "image/png";
        }
        return "image/jpeg";
    }

    private static void sendStatus(OutputStream out, int code, String reason) throws IOException {
        // Status-only replies carry Content-Length 0 and no Content-Type.
        writeHead(out, code + " " + reason, null, 0, "");
        out.flush();
    }

    private static void writeHead(OutputStream out, String status, String mimeType, long length, String extra) throws IOException {
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(status).append("\r\n");
        if (mimeType != null) {
            head.append("Content-Type: ").append(mimeType).append("\r\n");
        }
        // Connection: close matches serve() closing the socket after one answer; the allow-origin
        // header lets a page from any origin read the response.
        head.append("Content-Length: ").append(length).append("\r\n")
                .append("Access-Control-Allow-Origin: *\r\n")
                .append("Connection: close\r\n")
                .append(extra)
                .append("\r\n");
        // Header text is encoded as ISO-8859-1, one byte per char, matching how readLine() decodes
        // incoming bytes.
        out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
    }

    /** One header line without its CR LF, or null at the end of the stream. */
    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        int c;
        // A line ends at LF with an optional preceding CR removed; a partial line at end of stream
        // is still returned, and only an empty one gives null.
        while ((c = in.read()) >= 0) {
            if (c == '\n') {
                int last = line.length() - 1;
                if (last >= 0 && line.charAt(last) == '\r') {
                    line.setLength(last);
                }
                return line.toString();
            }
            // A line longer than 8192 chars fails the read, which serve() treats like a vanished
            // receiver and closes the connection.
            if (line.length() > 8192) {
                throw new IOException("Header line too long");
            }
            line.append((char) c);
        }
        return line.length() == 0 ? null : line.toString();
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
