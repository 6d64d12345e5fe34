// Stand-in for the album and artist art web services (MusicBrainz, Cover Art Archive, iTunes search, fanart.tv, Discogs, Spotify accounts and search): a small local HTTP server answering from the images it finds in a folder.
package artservices;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A local server that the art searches can be pointed at instead of the public services (each
 * service's base address is the setting artServices_&lt;service&gt;Address). It answers from a
 * folder it is given, read again on every request:
 * <ul>
 * <li>"Artist - Album.jpg" (at any depth) is the cover of that album;</li>
 * <li>cover.*, folder.*, front.* or album.* inside a folder "Album" whose parent is "Artist" (or a
 * folder named "Artist - Album") is that album's cover;</li>
 * <li>"Artist.jpg" (no " - " in the name), or artist.* inside a folder "Artist", is an image of
 * that artist.</li>
 * </ul>
 * Images may be jpg, jpeg, png, webp or gif. Ids (the MusicBrainz ids the other services are keyed
 * by) are derived from the names, so they stay the same from one run to the next. Only the routes
 * and fields the app's search clients read are served:
 * <pre>
 * GET  /ws/2/release-group?query=artist:A AND release-group:B   (MusicBrainz)
 * GET  /ws/2/artist?query=A                                      (MusicBrainz)
 * GET  /release-group/{mbid}                                     (Cover Art Archive)
 * GET  /search?term=a+b&amp;entity=album                         (iTunes)
 * GET  /v3/music/albums/{mbid}, /v3/music/{mbid}                 (fanart.tv)
 * GET  /database/search?type=artist&amp;q=A                      (Discogs)
 * POST /api/token, GET /v1/search?q=..&amp;type=album|artist     (Spotify)
 * GET  /img/{key}/{name}                                         (the image files)
 * </pre>
 * Run it with {@code java artservices.LocalArtServer <folder> [port] [host]}; it prints the
 * settings to use. In a test: {@code LocalArtServer.start(folder, 0, "localhost").settings()} gives
 * the setting keys and values to put in the app's default preferences. It needs no Android
 * classes, so it also runs on a plain JVM.
 */
public final class LocalArtServer {

    /** The service names the app's setting keys are built from. */
    public static final String[] SERVICES = {
            "musicbrainz", "coverArtArchive", "itunes", "fanartTv", "discogs", "spotifyAccounts", "spotifyApi"
    };

    private static final Pattern IMAGE = Pattern.compile("(?i).+\\.(jpe?g|png|webp|gif)$");
    private static final Pattern COVER_NAME = Pattern.compile("(?i)(cover|folder|front|album|albumart\\w*)\\.\\w+$");
    private static final Pattern ARTIST_NAME = Pattern.compile("(?i)(artist|artist-\\w+)\\.\\w+$");
    private static final Pattern FIELD = Pattern.compile("([\\w-]+):(\"[^\"]*\"|\\S.*?)(?=\\s+AND\\s+|\\s+[\\w-]+:|$)");

    private final File folder;
    private final String host;
    private final ServerSocket socket;
    private final ExecutorService workers = Executors.newCachedThreadPool();
    private final Set<String> tokens = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    private final SecureRandom random = new SecureRandom();
    private volatile boolean running = true;

    private LocalArtServer(File folder, int port, String host) throws IOException {
        this.folder = folder;
        this.host = host == null || host.isEmpty() ? "localhost" : host;
        this.socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    /** Starts a server on the port (0 = any free one) answering from the folder. */
    public static LocalArtServer start(File folder, int port, String host) throws IOException {
        if (!folder.isDirectory()) throw new IOException("not a folder: " + folder);
        final LocalArtServer server = new LocalArtServer(folder, port, host);
        Thread acceptor = new Thread(server::acceptLoop, "LocalArtServer");
        acceptor.setDaemon(true);
        acceptor.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: LocalArtServer <folder> [port] [host]");
            System.exit(2);
        }
        LocalArtServer server = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0,
                args.length > 2 ? args[2] : "localhost");
        System.out.println("Serving art from " + server.folder.getAbsolutePath() + " at " + server.baseAddress());
        for (Map.Entry<String, String> e : server.settings().entrySet()) {
            System.out.println(e.getKey() + "=" + e.getValue());
        }
        Thread.currentThread().join();
    }

    public int port() {
        return socket.getLocalPort();
    }

    /** The address the services are reached at, ending in "/". */
    public String baseAddress() {
        return "http://" + host + ":" + port() + "/";
    }

    /** The app settings (key to base address) that point every art service at this server. */
    public Map<String, String> settings() {
        Map<String, String> map = new LinkedHashMap<>();
        for (String service : SERVICES) map.put("artServices_" + service + "Address", baseAddress());
        return map;
    }

    public void stop() {
        running = false;
        try {
            socket.close();
        } catch (IOException ignored) {
        }
        workers.shutdownNow();
    }

    // ---------------------------------------------------------------- the folder

    private static final class Image {
        final File file;
        final String key;
        final String artist;
        final String album; // null for an artist image

        Image(File file, String key, String artist, String album) {
            this.file = file;
            this.key = key;
            this.artist = artist;
            this.album = album;
        }

        String albumId() {
            return id("release-group", norm(artist) + "|" + norm(album));
        }

        String artistId() {
            return id("artist", norm(artist));
        }
    }

    private List<Image> scan() {
        List<Image> images = new ArrayList<>();
        scan(folder, images);
        return images;
    }

    private void scan(File dir, List<Image> out) {
        File[] files = dir.listFiles();
        if (files == null) return;
        java.util.Arrays.sort(files);
        for (File f : files) {
            if (f.isDirectory()) {
                scan(f, out);
                continue;
            }
            String name = f.getName();
            if (!IMAGE.matcher(name).matches()) continue;
            String relative = folder.toURI().relativize(f.toURI()).getPath();
            String key = id("file", relative).replace("-", "");
            String base = name.substring(0, name.lastIndexOf('.')).trim();
            File parent = f.getParentFile();
            boolean inRoot = parent == null || parent.equals(folder);
            if (COVER_NAME.matcher(name).matches() && !inRoot) {
                String dirName = parent.getName();
                int dash = dirName.indexOf(" - ");
                if (dash > 0) {
                    out.add(new Image(f, key, dirName.substring(0, dash).trim(), dirName.substring(dash + 3).trim()));
                } else {
                    File grand = parent.getParentFile();
                    if (grand != null && !grand.equals(folder.getParentFile())) {
                        out.add(new Image(f, key, grand.equals(folder) ? "" : grand.getName(), dirName));
                    }
                }
            } else if (ARTIST_NAME.matcher(name).matches() && !inRoot) {
                out.add(new Image(f, key, parent.getName(), null));
            } else {
                int dash = base.indexOf(" - ");
                if (dash > 0) {
                    out.add(new Image(f, key, base.substring(0, dash).trim(), base.substring(dash + 3).trim()));
                } else if (!base.isEmpty()) {
                    out.add(new Image(f, key, base, null));
                }
            }
        }
    }

    private static String norm(String s) {
        if (s == null) return "";
        StringBuilder b = new StringBuilder();
        for (char c : s.toLowerCase(Locale.ROOT).toCharArray()) {
            if (Character.isLetterOrDigit(c)) b.append(c);
        }
        return b.toString();
    }

    private static String id(String kind, String value) {
        return UUID.nameUUIDFromBytes((kind + ":" + value).getBytes(StandardCharsets.UTF_8)).toString();
    }

    /** 100 for an equal name, 80 when one contains the other, 0 otherwise. */
    private static int score(String wanted, String have) {
        String w = norm(unquote(wanted));
        String h = norm(have);
        if (w.isEmpty()) return 100;
        if (w.equals(h)) return 100;
        if (!h.isEmpty() && (h.contains(w) || w.contains(h))) return 80;
        return 0;
    }

    private static String unquote(String s) {
        if (s == null) return "";
        s = s.trim();
        if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) s = s.substring(1, s.length() - 1);
        return s.replace("\\", "");
    }

    /** Splits "field:value AND field:value" (or "field:value field:value"); text without a field goes under "". */
    private static Map<String, String> fields(String query) {
        Map<String, String> map = new LinkedHashMap<>();
        Matcher m = FIELD.matcher(query == null ? "" : query.trim());
        boolean any = false;
        while (m.find()) {
            map.put(m.group(1).toLowerCase(Locale.ROOT), unquote(m.group(2)));
            any = true;
        }
        if (!any && query != null) map.put("", unquote(query));
        return map;
    }

    // ---------------------------------------------------------------- HTTP

    private void acceptLoop() {
        while (running) {
            try {
                final Socket client = socket.accept();
                workers.execute(() -> serve(client));
            } catch (SocketException closed) {
                return;
            } catch (IOException e) {
                if (!running) return;
            }
        }
    }

    private static final class Request {
        String method;
        String path;
        final Map<String, String> query = new LinkedHashMap<>();
        final Map<String, String> headers = new LinkedHashMap<>();
        String body = "";
    }

    private static final class Response {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body = new byte[0];

        static Response json(int status, String json) {
            Response r = new Response();
            r.status = status;
            r.body = json.getBytes(StandardCharsets.UTF_8);
            return r;
        }
    }

    private void serve(Socket client) {
        try (Socket s = client) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            Request request = read(in);
            if (request == null) return;
            Response response;
            try {
                response = route(request);
            } catch (RuntimeException e) {
                response = Response.json(500, "{\"error\":" + str(String.valueOf(e)) + "}");
            }
            write(s.getOutputStream(), response, "HEAD".equals(request.method));
        } catch (IOException ignored) {
        }
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') break;
            if (c != '\r') b.write(c);
        }
        if (c == -1 && b.size() == 0) return null;
        return new String(b.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    private static Request read(InputStream in) throws IOException {
        String first = line(in);
        if (first == null || first.isEmpty()) return null;
        String[] parts = first.split(" ");
        if (parts.length < 2) return null;
        Request r = new Request();
        r.method = parts[0].toUpperCase(Locale.ROOT);
        String target = parts[1];
        int q = target.indexOf('?');
        r.path = decode(q >= 0 ? target.substring(0, q) : target, false);
        if (q >= 0) parseForm(target.substring(q + 1), r.query);
        String header;
        while ((header = line(in)) != null && !header.isEmpty()) {
            int colon = header.indexOf(':');
            if (colon > 0) {
                r.headers.put(header.substring(0, colon).trim().toLowerCase(Locale.ROOT), header.substring(colon + 1).trim());
            }
        }
        String length = r.headers.get("content-length");
        if (length != null) {
            int n = Integer.parseInt(length.trim());
            byte[] body = new byte[n];
            int off = 0;
            while (off < n) {
                int got = in.read(body, off, n - off);
                if (got < 0) break;
                off += got;
            }
            r.body = new String(body, 0, off, StandardCharsets.UTF_8);
        }
        return r;
    }

    private static void parseForm(String form, Map<String, String> out) {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = decode(eq >= 0 ? pair.substring(0, eq) : pair, true);
            String v = eq >= 0 ? decode(pair.substring(eq + 1), true) : "";
            out.put(k, v);
        }
    }

    private static String decode(String s, boolean plusIsSpace) {
        try {
            return URLDecoder.decode(plusIsSpace ? s : s.replace("+", "%2B"), "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    private static void write(OutputStream out, Response r, boolean headOnly) throws IOException {
        String reason = r.status == 200 ? "OK" : r.status == 404 ? "Not Found" : r.status == 400 ? "Bad Request"
                : r.status == 401 ? "Unauthorized" : r.status == 405 ? "Method Not Allowed" : "Error";
        String head = "HTTP/1.1 " + r.status + " " + reason + "\r\n"
                + "Content-Type: " + r.type + "\r\n"
                + "Content-Length: " + r.body.length + "\r\n"
                + "Connection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        if (!headOnly) out.write(r.body);
        out.flush();
    }

    private Response route(Request r) {
        String p = r.path;
        if (p.startsWith("/img/")) return image(p);
        if ("POST".equals(r.method) && p.equals("/api/token")) return spotifyToken(r);
        if (!"GET".equals(r.method) && !"HEAD".equals(r.method)) return Response.json(405, "{\"error\":\"method not allowed\"}");
        switch (p) {
            case "/ws/2/release-group":
                return musicBrainzAlbums(r.query.get("query"));
            case "/ws/2/artist":
                return musicBrainzArtists(r.query.get("query"));
            case "/search":
                return iTunes(r.query.get("term"));
            case "/database/search":
                return discogs(r.query.get("q"));
            case "/v1/search":
                return spotifySearch(r);
            default:
                break;
        }
        if (p.startsWith("/release-group/")) return coverArtArchive(p.substring("/release-group/".length()));
        // No api_key is asked for on the fanart.tv routes, while fanart.tv itself requires one.
        if (p.startsWith("/v3/music/albums/")) return fanartAlbum(p.substring("/v3/music/albums/".length()));
        if (p.startsWith("/v3/music/")) return fanartArtist(p.substring("/v3/music/".length()));
        return Response.json(404, "{\"error\":\"no such route\"}");
    }

    // ---------------------------------------------------------------- images

    private String imageUrl(Image image) {
        return imageUrl(image, "");
    }

    private String imageUrl(Image image, String sizeTag) {
        String name = image.file.getName();
        String ext = name.substring(name.lastIndexOf('.'));
        String label = sizeTag.isEmpty() ? encode(name) : sizeTag + ext;
        return baseAddress() + "img/" + image.key + "/" + label;
    }

    private Response image(String path) {
        String rest = path.substring("/img/".length());
        int slash = rest.indexOf('/');
        String key = slash >= 0 ? rest.substring(0, slash) : rest;
        for (Image image : scan()) {
            if (image.key.equals(key)) {
                try {
                    Response r = new Response();
                    r.type = mime(image.file.getName());
                    r.body = readAll(image.file);
                    return r;
                } catch (IOException e) {
                    return Response.json(500, "{\"error\":" + str(e.getMessage()) + "}");
                }
            }
        }
        return Response.json(404, "{\"error\":\"no such image\"}");
    }

    private static String mime(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".webp")) return "image/webp";
        if (n.endsWith(".gif")) return "image/gif";
        return "image/jpeg";
    }

    private static byte[] readAll(File f) throws IOException {
        try (InputStream in = new FileInputStream(f)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }

    /** Width and height of a PNG, GIF or JPEG file, or {0, 0} when they can't be read. */
    private static int[] size(File f) {
        try (InputStream in = new BufferedInputStream(new FileInputStream(f))) {
            byte[] h = new byte[26];
            int n = in.read(h);
            if (n >= 24 && (h[0] & 0xff) == 0x89 && h[1] == 'P' && h[2] == 'N' && h[3] == 'G') {
                return new int[]{be32(h, 16), be32(h, 20)};
            }
            if (n >= 10 && h[0] == 'G' && h[1] == 'I' && h[2] == 'F') {
                return new int[]{(h[6] & 0xff) | (h[7] & 0xff) << 8, (h[8] & 0xff) | (h[9] & 0xff) << 8};
            }
            if (n >= 4 && (h[0] & 0xff) == 0xff && (h[1] & 0xff) == 0xd8) {
                return jpegSize(f);
            }
        } catch (IOException ignored) {
        }
        return new int[]{0, 0};
    }

    private static int[] jpegSize(File f) throws IOException {
        try (InputStream in = new BufferedInputStream(new FileInputStream(f))) {
            in.skip(2);
            while (true) {
                int b = in.read();
                if (b < 0) break;
                if (b != 0xff) continue;
                int marker = in.read();
                while (marker == 0xff) marker = in.read();
                if (marker < 0 || marker == 0xd9 || marker == 0xda) break;
                if (marker == 0x01 || (marker >= 0xd0 && marker <= 0xd7)) continue;
                int length = (in.read() << 8) | in.read();
                if (marker >= 0xc0 && marker <= 0xcf && marker != 0xc4 && marker != 0xc8 && marker != 0xcc) {
                    in.read();
                    int height = (in.read() << 8) | in.read();
                    int width = (in.read() << 8) | in.read();
                    return new int[]{width, height};
                }
                long toSkip = length - 2;
                while (toSkip > 0) {
                    long skipped = in.skip(toSkip);
                    if (skipped <= 0) return new int[]{0, 0};
                    toSkip -= skipped;
                }
            }
        }
        return new int[]{0, 0};
    }

    private static int be32(byte[] b, int off) {
        return (b[off] & 0xff) << 24 | (b[off + 1] & 0xff) << 16 | (b[off + 2] & 0xff) << 8 | (b[off + 3] & 0xff);
    }

    // ---------------------------------------------------------------- matching

    private List<Image> albums(String artist, String album) {
        List<Image> found = new ArrayList<>();
        List<Integer> scores = new ArrayList<>();
        for (Image image : scan()) {
            if (image.album == null) continue;
            int a = score(artist, image.artist);
            int t = score(album, image.album);
            if (a == 0 || t == 0) continue;
            int s = (a + t) / 2;
            int at = 0;
            while (at < scores.size() && scores.get(at) >= s) at++;
            found.add(at, image);
            scores.add(at, s);
        }
        return found;
    }

    private List<Image> artists(String name) {
        List<Image> found = new ArrayList<>();
        for (Image image : scan()) {
            if (image.album == null && score(name, image.artist) > 0) {
                if (score(name, image.artist) == 100) found.add(0, image);
                else found.add(image);
            }
        }
        return found;
    }

    /** Albums whose artist and title hold every word of the free text. */
    private List<Image> albumsByWords(String text) {
        List<Image> found = new ArrayList<>();
        String[] words = (text == null ? "" : text).split("[\\s+]+");
        for (Image image : scan()) {
            if (image.album == null) continue;
            String have = norm(image.artist) + " " + norm(image.album);
            boolean all = true;
            for (String w : words) {
                String nw = norm(w);
                if (!nw.isEmpty() && !have.contains(nw)) {
                    all = false;
                    break;
                }
            }
            if (all) found.add(image);
        }
        return found;
    }

    // ---------------------------------------------------------------- MusicBrainz / Cover Art Archive

    private Response musicBrainzAlbums(String query) {
        // Only field:value pairs joined by AND or spaces are understood, where MusicBrainz takes
        // full Lucene query syntax; an OR, for example, simply becomes part of a value here.
        Map<String, String> f = fields(query);
        String artist = f.containsKey("artist") ? f.get("artist") : f.getOrDefault("artistname", "");
        String album = f.containsKey("release-group") ? f.get("release-group")
                : f.containsKey("releasegroup") ? f.get("releasegroup") : f.getOrDefault("", "");
        StringBuilder b = new StringBuilder("{\"release-groups\":[");
        Set<String> seen = new java.util.HashSet<>();
        for (Image image : albums(artist, album)) {
            String id = image.albumId();
            if (!seen.add(id)) continue;
            if (seen.size() > 1) b.append(',');
            // The score is the mean of two name scores that are each 100 or 80, so only 100, 90 or
            // 80 occur, while MusicBrainz scores results anywhere from 0 to 100.
            int s = (score(artist, image.artist) + score(album, image.album)) / 2;
            b.append("{\"id\":").append(str(id)).append(",\"score\":").append(s)
                    .append(",\"title\":").append(str(image.album)).append(",\"name\":").append(str(image.album))
                    .append(",\"artist-credit\":[{\"name\":").append(str(image.artist)).append("}]}");
        }
        // No limit or offset is applied and every match is listed, where MusicBrainz returns 25
        // results unless asked for another number.
        b.append("],\"count\":").append(seen.size()).append('}');
        return Response.json(200, b.toString());
    }

    private Response musicBrainzArtists(String query) {
        Map<String, String> f = fields(query);
        String name = f.containsKey("artist") ? f.get("artist") : f.getOrDefault("", "");
        Map<String, Image> byId = new LinkedHashMap<>();
        for (Image image : scan()) {
            if (score(name, image.artist) > 0 && !image.artist.isEmpty()) byId.putIfAbsent(image.artistId(), image);
        }
        StringBuilder b = new StringBuilder("{\"artists\":[");
        boolean first = true;
        for (Map.Entry<String, Image> e : byId.entrySet()) {
            if (!first) b.append(',');
            first = false;
            b.append("{\"id\":").append(str(e.getKey())).append(",\"score\":").append(score(name, e.getValue().artist))
                    .append(",\"name\":").append(str(e.getValue().artist)).append('}');
        }
        b.append("],\"count\":").append(byId.size()).append('}');
        return Response.json(200, b.toString());
    }

    private Response coverArtArchive(String mbid) {
        StringBuilder b = new StringBuilder("{\"images\":[");
        int n = 0;
        for (Image image : scan()) {
            if (image.album == null || !image.albumId().equals(mbid)) continue;
            if (n++ > 0) b.append(',');
            // front is true only for the first file found for the id, whereas the Cover Art
            // Archive marks each image as front or not from its own data.
            b.append("{\"front\":").append(n == 1).append(",\"image\":").append(str(imageUrl(image))).append('}');
        }
        if (n == 0) return Response.json(404, "{\"error\":\"no release group with this id\"}");
        b.append("],\"release\":").append(str(baseAddress() + "release-group/" + mbid)).append('}');
        return Response.json(200, b.toString());
    }

    // ---------------------------------------------------------------- iTunes

    private Response iTunes(String term) {
        // Any limit parameter is ignored and every match is returned, while iTunes caps results at
        // its limit, 50 unless asked otherwise.
        List<Image> found = albumsByWords(term);
        StringBuilder b = new StringBuilder("{\"resultCount\":").append(found.size()).append(",\"results\":[");
        for (int i = 0; i < found.size(); i++) {
            Image image = found.get(i);
            if (i > 0) b.append(',');
            b.append("{\"wrapperType\":\"collection\",\"artistName\":").append(str(image.artist))
                    .append(",\"collectionName\":").append(str(image.album))
                    // the client swaps "100x100bb" for larger sizes; every size serves the one file
                    .append(",\"artworkUrl100\":").append(str(imageUrl(image, "100x100bb"))).append('}');
        }
        b.append("]}");
        return Response.json(200, b.toString());
    }

    // ---------------------------------------------------------------- fanart.tv

    private Response fanartAlbum(String mbid) {
        StringBuilder covers = new StringBuilder();
        String artist = null;
        int n = 0;
        for (Image image : scan()) {
            if (image.album == null || !image.albumId().equals(mbid)) continue;
            artist = image.artist;
            if (n++ > 0) covers.append(',');
            covers.append("{\"id\":").append(str(image.key)).append(",\"url\":").append(str(imageUrl(image))).append('}');
        }
        if (n == 0) return Response.json(404, "{\"status\":\"error\",\"error message\":\"Not found\"}");
        return Response.json(200, "{\"name\":" + str(artist) + ",\"albums\":{" + str(mbid)
                + ":{\"albumcover\":[" + covers + "],\"cdart\":[]}}}");
    }

    private Response fanartArtist(String mbid) {
        StringBuilder thumbs = new StringBuilder();
        String name = null;
        int n = 0;
        for (Image image : scan()) {
            if (image.album != null || !image.artistId().equals(mbid)) continue;
            name = image.artist;
            if (n++ > 0) thumbs.append(',');
            thumbs.append("{\"id\":").append(str(image.key)).append(",\"url\":").append(str(imageUrl(image))).append('}');
        }
        if (n == 0) return Response.json(404, "{\"status\":\"error\",\"error message\":\"Not found\"}");
        return Response.json(200, "{\"name\":" + str(name) + ",\"mbid_id\":" + str(mbid)
                + ",\"artistthumb\":[" + thumbs + "],\"artistbackground\":[]}");
    }

    // ---------------------------------------------------------------- Discogs

    private Response discogs(String q) {
        // The type parameter and any authentication are ignored, and only artist images are
        // returned. Discogs filters by type and requires authentication for its database search.
        List<Image> found = artists(q);
        StringBuilder b = new StringBuilder("{\"results\":[");
        for (int i = 0; i < found.size(); i++) {
            Image image = found.get(i);
            if (i > 0) b.append(',');
            String url = imageUrl(image);
            b.append("{\"id\":").append(Math.abs((long) image.key.hashCode())).append(",\"type\":\"artist\",\"title\":")
                    .append(str(image.artist)).append(",\"thumb\":").append(str(url))
                    .append(",\"cover_image\":").append(str(url)).append('}');
        }
        b.append("],\"pagination\":{\"items\":").append(found.size()).append("}}");
        return Response.json(200, b.toString());
    }

    // ---------------------------------------------------------------- Spotify

    private Response spotifyToken(Request r) {
        String auth = r.headers.get("authorization");
        Map<String, String> form = new LinkedHashMap<>();
        parseForm(r.body, form);
        // Any value after "Basic " is accepted, where Spotify checks the client id and secret it
        // carries.
        if (auth == null || !auth.startsWith("Basic ")) {
            return Response.json(400, "{\"error\":\"invalid_client\"}");
        }
        if (!"client_credentials".equals(form.get("grant_type"))) {
            return Response.json(400, "{\"error\":\"unsupported_grant_type\"}");
        }
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte x : bytes) token.append(String.format(Locale.ROOT, "%02x", x));
        // Tokens are never removed, so one stays valid for the life of the server despite
        // expires_in, while Spotify's expire after an hour.
        tokens.add(token.toString());
        return Response.json(200, "{\"access_token\":" + str(token.toString())
                + ",\"token_type\":\"Bearer\",\"expires_in\":3600}");
    }

    private Response spotifySearch(Request r) {
        String auth = r.headers.get("authorization");
        if (auth == null || !auth.startsWith("Bearer ") || !tokens.contains(auth.substring(7).trim())) {
            return Response.json(401, "{\"error\":{\"status\":401,\"message\":\"Invalid access token\"}}");
        }
        // A missing type is taken as album, where Spotify rejects a search without one.
        String type = r.query.getOrDefault("type", "album");
        Map<String, String> f = fields(r.query.get("q"));
        boolean albums = type.contains("album");
        List<Image> found;
        if (albums) {
            String album = f.containsKey("album") ? f.get("album") : f.getOrDefault("", "");
            found = albums(f.getOrDefault("artist", ""), album);
        } else {
            found = artists(f.containsKey("artist") ? f.get("artist") : f.getOrDefault("", ""));
        }
        StringBuilder b = new StringBuilder("{").append(str(albums ? "albums" : "artists")).append(":{\"items\":[");
        for (int i = 0; i < found.size(); i++) {
            Image image = found.get(i);
            if (i > 0) b.append(',');
            // Each item lists one image at the file's own size ({0, 0} for webp or unreadable
            // files), while Spotify lists each picture in several sizes.
            int[] wh = size(image.file);
            b.append("{\"name\":").append(str(albums ? image.album : image.artist))
                    .append(",\"images\":[{\"width\":").append(wh[0]).append(",\"height\":").append(wh[1])
                    .append(",\"url\":").append(str(imageUrl(image))).append("}]}");
        }
        b.append("],\"total\":").append(found.size()).append("}}");
        return Response.json(200, b.toString());
    }

    // ---------------------------------------------------------------- JSON

    private static String str(String s) {
        if (s == null) return "null";
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"': b.append("\\\""); break;
                case '\\': b.append("\\\\"); break;
                case '\n': b.append("\\n"); break;
                case '\r': b.append("\\r"); break;
                case '\t': b.append("\\t"); break;
                default:
                    if (c < 0x20) b.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
                    else b.append(c);
            }
        }
        return b.append('"').toString();
    }
}
