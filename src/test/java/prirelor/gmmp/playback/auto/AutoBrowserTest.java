/*
 * Drives the music service's media-browser callbacks (root, children, search) as a car or watch
 * client would, and checks the results by title or media id. Each test follows the same order: it
 * clears the static database with freshLibrary, then starts the service, then inserts rows on the
 * service's executor. Doing this before any browsing makes every tree come from that test's own
 * rows. Play commands go through the media session, and the helpers poll the sticky
 * CurrentTrackEvent until the expected track is current. Subscribing the test to EventBus collects
 * the action codes of GenericEvents, so the test can check a command that plays nothing new.
 */
package prirelor.gmmp.playback.auto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static prirelor.gmmp.data.database.TestLibrary.onService;

import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat.MediaItem;

import androidx.media.BrowserResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.event.CurrentTrackEvent;
import app.media.Playable;
import prirelor.gmmp.data.database.GMDatabase;
import prirelor.gmmp.data.database.TestLibrary;
import prirelor.gmmp.playback.service.MusicService;

/**
 * A media browser client (a car, a watch) browses the library through the music service
 * (root, albums, an album's tracks), plays a track it found, sees it under the recent root (picking it
 * there is the play command) and finds artists, albums, genres, playlists and tracks by search.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoBrowserTest {
    /**
     * Holds the silent MP3s and the playlist file the library rows point to; the folder is made
     * fresh for each test.
     */
    @Rule public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Passes a BrowserResult to onLoadChildren for parentId and returns what it holds right after
     * the call; the tests read it straight away, without waiting for a later delivery.
     */
    static List<MediaItem> children(MusicService service, String parentId) throws Exception {
        BrowserResult<List<MediaItem>> result = new BrowserResult<>();
        service.onLoadChildren(parentId, result);
        return result.get();
    }

    /**
     * Media ids in list order, used to compare search hits with the items the browse tree gave.
     */
    static List<String> ids(List<MediaItem> items) {
        List<String> ids = new ArrayList<>();
        for (MediaItem item : items) ids.add(item.getMediaId());
        return ids;
    }

    /**
     * String.valueOf turns a missing title into the text "null", so an assertion shows it instead
     * of throwing.
     */
    static List<String> titles(List<MediaItem> items) {
        List<String> titles = new ArrayList<>();
        for (MediaItem item : items) titles.add(String.valueOf(item.getDescription().getTitle()));
        return titles;
    }

    /**
     * Filled by onEvent on whichever thread posts, while the test thread polls contains(); a
     * copy-on-write list lets both happen without locking.
     */
    final List<Integer> commands = new java.util.concurrent.CopyOnWriteArrayList<>();

    /**
     * Receives events only once register(this) has run, partway through browsePlayRecentAndSearch.
     */
    @org.greenrobot.eventbus.Subscribe
    public void onEvent(app.event.GenericEvent e) { commands.add(e.action); }

    @Test
    public void browsePlayRecentAndSearch() throws Exception {
        // Must come before startService, so the service opens this test's empty database and not
        // one left in the static by an earlier test.
        prirelor.gmmp.data.database.TestLibrary.freshLibrary();
        MusicService service = TestLibrary.startService();
        String one = TestLibrary.silentMp3(dir.newFile("one.mp3"), 10).getPath();
        String two = TestLibrary.silentMp3(dir.newFile("two.mp3"), 10).getPath();
        // Rows are written on the service's executor, as TestLibrary requires setup off the main
        // thread; the Playable of "Song One" is kept to compare ids later.
        Playable song = onService(service, () -> {
            GMDatabase db = GMDatabase.getInstance(service);
            TestLibrary.addTrack(db, "Another", two, 40000);
            return TestLibrary.addTrack(db, "Song One", one, 40000);
        });

        // Client package "car", uid 1, no hints: the ordinary browse root.
        String root = service.onGetRoot("car", 1, null).getRootId();
        List<MediaItem> top = children(service, root);
        // The other tests pick categories by index (1 artists, 2 genres, 3 folders, 4 playlists, 5
        // album artists, 6 composers, 7 years, 8 smart playlists), so they depend on this order.
        assertEquals(List.of("Albums", "Artists", "Genres", "Folders", "Playlists", "Album artists", "Composers", "Years",
                "Smart playlists"), titles(top));
        assertTrue(top.get(0).isBrowsable());
        List<MediaItem> albums = children(service, top.get(0).getMediaId());
        assertEquals(List.of("Another Album", "Song One Album"), titles(albums));
        // Index 1 is "Song One Album", as the line above asserts.
        List<MediaItem> tracks = children(service, albums.get(1).getMediaId());
        assertEquals(List.of("Song One"), titles(tracks));
        assertTrue(tracks.get(0).isPlayable());

        // Waits for up to 300 rounds of a 50 ms sleep plus 100 ms of main looper time, about 45 s
        // in all, until the current track's id is the song's.
        service.getMediaSession().onPlayFromMediaId(tracks.get(0).getMediaId(), null);
        for (int i = 0; i < 300 && !playing(song); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertTrue(playing(song));
        Bundle recentHint = new Bundle();
        // The platform's recent-root hint key; with it the root lists what was last played.
        recentHint.putBoolean("android.service.media.extra.RECENT", true);
        List<MediaItem> recent = children(service, service.onGetRoot("car", 1, recentHint).getRootId());
        assertEquals(List.of("Song One"), titles(recent));
        // Picking the recent item is the play command (resume what was playing).
        EventBus.getDefault().register(this);
        service.getMediaSession().onPlayFromMediaId(recent.get(0).getMediaId(), null);
        // Polls for up to 15 s until a GenericEvent with action 1 has arrived.
        for (int i = 0; i < 300 && !commands.contains(1); i++) Thread.sleep(50);
        assertTrue(commands.toString(), commands.contains(1));

        // "one" occurs in "Song One" and its artist but in none of the "Another" names, so only
        // the second track's entries should match.
        List<MediaItem> found = search(service, "one");
        assertTrue(titles(found).toString(), titles(found).contains("Song One"));
        assertTrue(!titles(found).contains("Another"));
        // The artist found leads on to its albums.
        assertTrue(titles(found).toString(), titles(found).contains("Song One Artist"));
        MediaItem artist = found.get(titles(found).indexOf("Song One Artist"));
        assertTrue(artist.isBrowsable());
        assertEquals(List.of("Song One Album"), titles(children(service, artist.getMediaId())));
    }

    /**
     * Same shape as children(): the result holds the hits once onSearch returns.
     */
    static List<MediaItem> search(MusicService service, String query) throws Exception {
        BrowserResult<List<MediaItem>> found = new BrowserResult<>();
        service.onSearch(query, null, found);
        return found.get();
    }

    /** The root's artists, genres, folders and playlists lead a client down to playable tracks and files. */
    @Test
    public void browseArtistsGenresFoldersAndPlaylists() throws Exception {
        TestLibrary.freshLibrary();
        MusicService service = TestLibrary.startService();
        java.io.File music = dir.newFolder("Music");
        String one = TestLibrary.silentMp3(new java.io.File(music, "one.mp3"), 10).getPath();
        String two = TestLibrary.silentMp3(new java.io.File(music, "two.mp3"), 10).getPath();
        java.io.File mix = new java.io.File(music, "mix.m3u");
        // The playlist names its entry relative to its own folder, so it resolves to two.mp3
        // beside it.
        java.nio.file.Files.write(mix.toPath(), "two.mp3\n".getBytes());
        // Makes the Music folder the only scan folder; commit() writes it before the service
        // browses folders.
        settings.AppPreferences.sharedPreferences().edit().putStringSet("scanner_scanFolders", java.util.Set.of(music.getPath())).commit();
        Playable song = onService(service, () -> {
            GMDatabase db = GMDatabase.getInstance(service);
            TestLibrary.addTrack(db, "Another", two, 40000);
            Playable added = TestLibrary.addTrack(db, "Song One", one, 40000);
            androidx.sqlite.db.SupportSQLiteDatabase sql = db.getOpenHelper().getWritableDatabase();
            sql.execSQL("INSERT INTO genres(genre, genre_date_added) VALUES('Jazz', 0)");
            // max(genre_id) is the Jazz row just inserted, so only "Song One" is in that genre.
            sql.execSQL("INSERT INTO genre_tracks(genre_id, song_id) SELECT max(genre_id), ? FROM genres", new Object[] {added.getId()});
            // Registers mix.m3u under the display name the playlists node shows.
            sql.execSQL("INSERT INTO playlist_file_table(playlist_file_uri, playlist_file_display_name) VALUES(?, 'Mix')", new Object[] {mix.getPath()});
            return added;
        });
        List<MediaItem> top = children(service, service.onGetRoot("car", 1, null).getRootId());

        // Index 1 of the root is the artists node; index 1 of its children is "Song One Artist".
        List<MediaItem> artists = children(service, top.get(1).getMediaId());
        assertEquals(List.of("Another Artist", "Song One Artist"), titles(artists));
        List<MediaItem> albums = children(service, artists.get(1).getMediaId());
        assertEquals(List.of("Song One Album"), titles(albums));
        assertEquals(List.of("Song One"), titles(children(service, albums.get(0).getMediaId())));

        List<MediaItem> genres = children(service, top.get(2).getMediaId());
        assertEquals(List.of("Jazz"), titles(genres));
        List<MediaItem> genreTracks = children(service, genres.get(0).getMediaId());
        assertEquals(List.of("Song One"), titles(genreTracks));
        assertTrue(genreTracks.get(0).isPlayable());

        // The one library folder is the folders' root.
        List<MediaItem> files = children(service, top.get(3).getMediaId());
        assertTrue(titles(files).toString(), titles(files).containsAll(List.of("one.mp3", "two.mp3")));
        assertTrue(files.get(0).isPlayable());

        List<MediaItem> playlists = children(service, top.get(4).getMediaId());
        assertEquals(List.of("Mix"), titles(playlists));
        // A search finds genres and playlists by name too, as the browse tree shows them.
        assertEquals(List.of(genres.get(0).getMediaId()), ids(search(service, "jaz")));
        assertEquals(List.of(playlists.get(0).getMediaId()), ids(search(service, "mi")));
        List<MediaItem> entries = children(service, playlists.get(0).getMediaId());
        assertEquals(List.of("two.mp3"), titles(entries));
        assertTrue(entries.get(0).isPlayable());
        // Playing what was found: the file inside its playlist, then the genre's track.
        service.getMediaSession().onPlayFromMediaId(entries.get(0).getMediaId(), null);
        for (int i = 0; i < 300 && !playingPath(two); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertTrue(playingPath(two));
        service.getMediaSession().onPlayFromMediaId(genreTracks.get(0).getMediaId(), null);
        for (int i = 0; i < 300 && !playing(song); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertTrue(playing(song));
    }

    /** The root's album artists, composers, years and smart playlists lead a client down to tracks that play. */
    @Test
    public void browseAlbumArtistsComposersYearsAndSmartPlaylists() throws Exception {
        TestLibrary.freshLibrary();
        MusicService service = TestLibrary.startService();
        String one = TestLibrary.silentMp3(dir.newFile("one.mp3"), 10).getPath();
        String two = TestLibrary.silentMp3(dir.newFile("two.mp3"), 10).getPath();
        Playable[] songs = onService(service, () -> {
            GMDatabase db = GMDatabase.getInstance(service);
            Playable another = TestLibrary.addTrack(db, "Another", two, 40000);
            Playable added = TestLibrary.addTrack(db, "Song One", one, 40000);
            androidx.sqlite.db.SupportSQLiteDatabase sql = db.getOpenHelper().getWritableDatabase();
            // Both albums share one year, so the years node has a single "2000" entry holding both
            // tracks.
            sql.execSQL("UPDATE albums SET album_year = 2000");
            sql.execSQL("INSERT INTO composers(composer, composer_sort, composer_date_added) VALUES('Bach', 'Bach', 0)");
            // max(album_id) is the album added last ("Song One Album"), so the composer leads only
            // to that album.
            sql.execSQL("INSERT INTO composer_albums(composer_id, album_id) SELECT max(composer_id), max(album_id) FROM composers, albums");
            sql.execSQL("INSERT INTO composer_tracks(composer_id, song_id) SELECT max(composer_id), ? FROM composers", new Object[] {added.getId()});
            return new Playable[] {another, added};
        });
        // A smart playlist named "Ones" with a single rule on the text "One". It is saved as
        // Ones.spl in the SMART media folder, where the smart playlists node lists it; only "Song
        // One" is expected to match.
        app.smartplaylist.SmartPlaylist smart = new app.smartplaylist.SmartPlaylist("Ones", 0, 0, 2,
                new ArrayList<>(List.of(new app.smartplaylist.FieldRule(0, 2, "One", 0))));
        assertTrue(smart.save(new java.io.File(app.storage.MediaPaths.pathFor(app.storage.StorageLocation.SMART), "Ones.spl")));
        List<MediaItem> top = children(service, service.onGetRoot("car", 1, null).getRootId());

        // Index 5 is album artists; "Another Artist" comes first and leads to "Another Album",
        // whose first track should play as songs[0].
        List<MediaItem> albumArtists = children(service, top.get(5).getMediaId());
        assertEquals(List.of("Another Artist", "Song One Artist"), titles(albumArtists));
        List<MediaItem> albums = children(service, albumArtists.get(0).getMediaId());
        assertEquals(List.of("Another Album"), titles(albums));
        play(service, children(service, albums.get(0).getMediaId()).get(0), songs[0]);

        List<MediaItem> composers = children(service, top.get(6).getMediaId());
        assertEquals(List.of("Bach"), titles(composers));
        albums = children(service, composers.get(0).getMediaId());
        assertEquals(List.of("Song One Album"), titles(albums));
        play(service, children(service, albums.get(0).getMediaId()).get(0), songs[1]);

        List<MediaItem> years = children(service, top.get(7).getMediaId());
        assertEquals(List.of("2000"), titles(years));
        List<MediaItem> tracks = children(service, years.get(0).getMediaId());
        assertEquals(List.of("Another", "Song One"), titles(tracks));
        play(service, tracks.get(0), songs[0]);

        List<MediaItem> smarts = children(service, top.get(8).getMediaId());
        assertEquals(List.of("Ones"), titles(smarts));
        tracks = children(service, smarts.get(0).getMediaId());
        assertEquals(List.of("Song One"), titles(tracks));
        play(service, tracks.get(0), songs[1]);
    }

    /**
     * Checks the item is playable, plays it through the session and polls as the other waits do;
     * on failure the message is the media id.
     */
    static void play(MusicService service, MediaItem item, Playable song) throws Exception {
        assertTrue(item.isPlayable());
        service.getMediaSession().onPlayFromMediaId(item.getMediaId(), null);
        for (int i = 0; i < 300 && !playing(song); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertTrue(item.getMediaId(), playing(song));
    }

    /**
     * Reads the sticky current-track event, which is null before anything has played; a null event
     * or track counts as not playing.
     */
    static boolean playingPath(String path) {
        CurrentTrackEvent current = EventBus.getDefault().getStickyEvent(CurrentTrackEvent.class);
        return current != null && current.currentTrack != null && path.equals(current.currentTrack.filePath);
    }

    /**
     * Compares by library id, so a track counts as playing whichever browse node it was picked
     * from.
     */
    static boolean playing(Playable song) {
        CurrentTrackEvent current = EventBus.getDefault().getStickyEvent(CurrentTrackEvent.class);
        return current != null && current.currentTrack != null && current.currentTrack.id == song.getId();
    }
}
