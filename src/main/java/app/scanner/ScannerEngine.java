package app.scanner;

import android.content.Context;

import androidx.room.util.DBUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import app.helpers.LogTagged;
import app.mediasync.ScannerEvent;
import app.cue.CueAlbum;
import app.cue.CueSegment;
import app.cue.CueSheet;
import app.cue.CueTrack;
import app.files.FileEntry;
import app.library.link.CueTrackSource;
import app.library.link.LibraryLinker;
import app.library.link.TagTrackSource;
import app.library.link.TrackSource;
import app.media.extensions.FileExtensions;
import app.scanner2.ScanSettings;
import app.storage.MediaPaths;
import prirelor.gmmp.util.Logger;
import settings.AppPreferences;

import org.greenrobot.eventbus.EventBus;

import data.model.Album;

import prirelor.gmmp.audioengine.Tag;
import prirelor.gmmp.data.database.GMDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The library scanner that ScannerService holds. Its actions (scan, quickScan, clean,
 * runPlaceholder) are blocking and run on the service's scan thread, one at a time.
 *
 * A scan walks the chosen folders, reads the tags of every audio file that is new or changed
 * since it was last read, groups the tracks by album in ScannerJobData.ingestCache and hands them
 * to LibraryLinker, which writes the tracks and links their albums, artists, composers and genres.
 * Playlist files found on the way are registered through the linker too; a cue sheet's tracks
 * go to the linker in place of the audio files it covers.
 */
public final class ScannerEngine implements LogTagged {

    /** Folders nested deeper than this below a scan folder are not entered. */
    public static final int MAX_DEPTH = 50;

    public final Context context;

    /** The scan notification (ScannerService gives it its context and notification manager). */
    public final ScannerNotificationController controller = new ScannerNotificationController();

    /** Asked by ScannerService.onDestroy; the walk stops at the next file. */
    public volatile boolean cancelRequested;

    /** Set when the last action has ended. */
    public volatile boolean isDone;

    /** Whether a scan has completed since the engine was made, and when (ms). */
    public boolean hasScanned;
    public long lastScanTime;

    /** The counters and caches of the running (or last) action. */
    public ScannerJobData jobData = new ScannerJobData();

    public ScannerEngine(Context context) {
        this.context = context;
    }

    public GMDatabase getDatabase() {
        return GMDatabase.Builder.getInstance(context);
    }

    /** full_scan and auto_scan: every scan folder, then the clean when the settings ask for it. */
    public void scan(ScanSettings settings) {
        walk(settings, scanRoots(settings));
        if (!cancelRequested && settings.cleanDBAfterScan) {
            removeMissing(settings);
        }
        hasScanned = true;
        lastScanTime = System.currentTimeMillis();
        // MainPresenter starts a full scan at start while no scan time is stored.
        AppPreferences.preferences().edit().putLong("scanner_lastScanTime", lastScanTime).apply();
        finished();
    }

    /** quick_scan: only the folders given with the request, no clean. */
    public void quickScan(ScanSettings settings) {
        walk(settings, scanRoots(settings));
        finished();
    }

    /** Tells MediaStoreSync that a scan job has ended, so it sends its next queued one. */
    public void finished() {
        EventBus.getDefault().post(new ScannerEvent());
    }

    /**
     * placeholder: the tracks kept as placeholders (files that were not there when they were
     * listed) are read again when their files have appeared.
     */
    public void runPlaceholder(ScanSettings settings) {
        isDone = false;
        jobData = new ScannerJobData();
        GMDatabase database = getDatabase();
        LibraryLinker linker = new LibraryLinker(context, database);
        loadKnownTracks(database, jobData);
        List<String> paths = DBUtil.performBlocking(database, true, false, connection -> {
            ArrayList<String> result = new ArrayList<>();
            SQLiteStatement statement = connection.prepare("SELECT track_uri FROM tracks WHERE track_placeholder = 1");
            try {
                while (statement.step()) {
                    result.add(statement.getText(0));
                }
            } finally {
                statement.close();
            }
            return result;
        });
        for (String path : paths) {
            if (cancelRequested) {
                break;
            }
            File file = new File(path);
            if (file.isFile()) {
                // Read again whatever its date: the placeholder row holds no tags.
                jobData.lastUpdatedMap.remove(path);
                ingestFile(settings, linker, file);
            }
        }
        linker.processPending(settings, jobData, true);
        isDone = true;
        finished();
    }

    /**
     * clean: removes the tracks whose files are gone, lie in an ignored folder or have a format
     * that is no longer scanned, then the albums, artists, composers and genres left without
     * tracks.
     */
    public void clean(ScanSettings settings) {
        removeMissing(settings);
        finished();
    }

    public void removeMissing(ScanSettings settings) {
        GMDatabase database = getDatabase();
        ScannerJobData data = jobData;
        Integer removed = DBUtil.performBlocking(database, false, true, connection -> {
            ArrayList<long[]> gone = new ArrayList<>();
            ArrayList<Long> ids = new ArrayList<>();
            SQLiteStatement statement = connection.prepare("SELECT song_id, track_uri, track_placeholder FROM tracks");
            try {
                while (statement.step()) {
                    // Placeholders stand for files that are not there yet: they stay. The others go
                    // when their file is gone, lies in an ignored folder or has a format that is no
                    // longer scanned (a cue sheet's tracks keep the sheet as their file).
                    File file = new File(statement.getText(1));
                    if (statement.getLong(2) == 0 && (!file.exists() || !(isScannedAudio(settings, file) || hasExtension(file.getName(), FileExtensions.cueExtensions))
                            || (file.getParentFile() != null && isIgnoredPath(settings, file.getParentFile())))) {
                        ids.add(statement.getLong(0));
                    }
                }
            } finally {
                statement.close();
            }
            for (Long id : ids) {
                deleteTrack(connection, id);
            }
            deleteOrphans(connection);
            return ids.size();
        });
        data.cleanCount += removed;
        Logger.debug(this, "Clean removed " + data.cleanCount + " tracks");
    }

    /** The folders a request names, or the music folders when it names none. */
    public List<File> scanRoots(ScanSettings settings) {
        ArrayList<File> roots = new ArrayList<>();
        Iterable<?> folders = settings.scanFolders;
        if (settings.scanFolders.isEmpty()) {
            folders = MediaPaths.musicDirectories();
        }
        for (Object folder : folders) {
            roots.add(new File(String.valueOf(folder)));
        }
        return roots;
    }

    /** Reads every new or changed audio file under the roots and writes them through the linker. */
    public void walk(ScanSettings settings, List<File> roots) {
        isDone = false;
        jobData = new ScannerJobData();
        controller.showStartNotification(settings);
        GMDatabase database = getDatabase();
        LibraryLinker linker = new LibraryLinker(context, database);
        loadKnownTracks(database, jobData);
        for (File root : roots) {
            if (cancelRequested) {
                break;
            }
            walkFolder(settings, linker, root, 0);
        }
        // Whatever is still cached is written now.
        linker.processPending(settings, jobData, true);
        controller.notifyProgress(settings, jobData);
        Logger.debug(this, "Scanned " + jobData.scanCount + " files");
        isDone = true;
    }

    public void walkFolder(ScanSettings settings, LibraryLinker linker, File folder, int depth) {
        if (depth > MAX_DEPTH || isIgnored(settings, folder)) {
            return;
        }
        // A quick scan may name single files (a new playlist, an edited track).
        File[] files = folder.isFile() ? new File[] {folder} : folder.listFiles();
        if (files == null) {
            return;
        }
        if (settings.ignoreNoMediaFolders && new File(folder, ".nomedia").exists()) {
            return;
        }
        jobData.currentFolder = folder;
        jobData.recursionCount++;
        Arrays.sort(files);
        // Cue sheets first: the audio files they cover are then skipped below.
        for (File file : files) {
            if (!cancelRequested && file.isFile() && hasExtension(file.getName(), FileExtensions.cueExtensions)) {
                ingestCue(settings, linker, file);
            }
        }
        for (File file : files) {
            if (cancelRequested) {
                return;
            }
            if (file.isDirectory()) {
                walkFolder(settings, linker, file, depth + 1);
            } else if (hasExtension(file.getName(), FileExtensions.playlistExtensions)) {
                linker.addFolder(file);
            } else if (isScannedAudio(settings, file) && !jobData.skipList.contains(file)) {
                ingestFile(settings, linker, file);
            }
        }
    }

    /**
     * A cue sheet: its audio files go into the skip list. When the sheet is new or changed since it
     * was last read, its stored rows and its files' rows are removed (DatabaseCallback kind 0) and
     * each of its tracks is cached by album as a row of the sheet's path and the track's number,
     * read from the sheet and its audio file's tag; an unchanged sheet keeps its rows.
     */
    public void ingestCue(ScanSettings settings, LibraryLinker linker, File file) {
        FileEntry entry = new FileEntry(file, null);
        CueAlbum sheet = new CueSheet(entry).parse();
        Long updated = jobData.lastUpdatedMap.get(file.getAbsolutePath());
        if (updated != null && file.lastModified() <= updated) {
            for (CueSegment segment : sheet.getCueSegments()) {
                jobData.skipList.add(segment.getFile());
            }
            return;
        }
        new DatabaseCallback(entry, sheet, jobData, 0).invoke(linker.database);
        for (CueSegment segment : sheet.getCueSegments()) {
            Tag tag = new Tag(segment.getFile().getAbsolutePath());
            if (!tag.isValid()) {
                Logger.debug(this, "Not an audio file: " + segment.getFile());
                continue;
            }
            jobData.scanCount++;
            jobData.lastScanned = file.getAbsolutePath();
            // The sheet's album, performer, year and genre stand before the file's own (this tag
            // is only read, never saved; a name of the sheet is its own sort name).
            if (!sheet.getTitle().isEmpty()) {
                tag.setAlbum(sheet.getTitle());
                tag.setAlbumSort("");
            }
            if (!sheet.getArtist().isEmpty()) {
                tag.setAlbumArtist(sheet.getArtist());
                tag.setAlbumArtistSort("");
            }
            if (sheet.getYear() > 0) tag.setYear(sheet.getYear());
            if (!sheet.getGenre().isEmpty()) tag.setGenre(sheet.getGenre());
            if (tag.getArtist().isEmpty()) tag.setArtist(tag.getAlbumArtist().isEmpty() ? "Unknown Artist" : tag.getAlbumArtist());
            if (tag.getAlbumArtist().isEmpty()) tag.setAlbumArtist(tag.getArtist());
            if (tag.getGenre().isEmpty()) tag.setGenre("Unknown");
            Album album = findAlbum(settings, linker.database, tag, file.getParentFile());
            List<TrackSource> sources = jobData.ingestCache.get(album);
            if (sources == null) {
                sources = new ArrayList<>();
                jobData.ingestCache.put(album, sources);
            }
            for (CueTrack track : segment.getEntries()) {
                sources.add(new CueTrackSource(track, file.getAbsolutePath(), tag, new Date()));
            }
        }
        controller.throttleProgress(settings, jobData);
        linker.processPending(settings, jobData, false);
    }

    public boolean isIgnored(ScanSettings settings, File folder) {
        if (settings.ignoreHiddenFolders && folder.getName().startsWith(".")) {
            return true;
        }
        return isIgnoredPath(settings, folder);
    }

    /** Whether the folder is one of the ignored folders or lies in one. */
    public boolean isIgnoredPath(ScanSettings settings, File folder) {
        String path = folder.getAbsolutePath();
        for (String ignored : settings.ignoreFolders) {
            if (path.equals(ignored) || path.startsWith(ignored + File.separator)) {
                return true;
            }
        }
        return false;
    }

    public boolean isScannedAudio(ScanSettings settings, File file) {
        String name = file.getName().toLowerCase(Locale.ROOT);
        if (!hasExtension(name, FileExtensions.audioExtensions)) {
            return false;
        }
        if (name.endsWith(".mp4")) {
            return settings.scanMP4;
        }
        if (name.endsWith(".3gp")) {
            return settings.scan3GP;
        }
        return true;
    }

    /** Reads one file's tags (unless it is unchanged since it was last read) and caches it by album. */
    public void ingestFile(ScanSettings settings, LibraryLinker linker, File file) {
        String path = file.getAbsolutePath();
        Long updated = jobData.lastUpdatedMap.get(path);
        if (updated != null && file.lastModified() <= updated) {
            return;
        }
        Tag tag = new Tag(path);
        if (!tag.isValid()) {
            Logger.debug(this, "Not an audio file: " + path);
            return;
        }
        jobData.scanCount++;
        jobData.lastScanned = path;
        Album album = findAlbum(settings, linker.database, tag, file.getParentFile());
        List<TrackSource> sources = jobData.ingestCache.get(album);
        if (sources == null) {
            sources = new ArrayList<>();
            jobData.ingestCache.put(album, sources);
        }
        // As FileScanService: no artist links the album artist (else "Unknown Artist"), no album
        // artist links the track artist, no genre links "Unknown" (the full-track queries join
        // them; this tag is only read, never saved).
        if (tag.getArtist().isEmpty()) tag.setArtist(tag.getAlbumArtist().isEmpty() ? "Unknown Artist" : tag.getAlbumArtist());
        if (tag.getAlbumArtist().isEmpty()) tag.setAlbumArtist(tag.getArtist());
        if (tag.getGenre().isEmpty()) tag.setGenre("Unknown");
        sources.add(new TagTrackSource(tag, new Date()));
        controller.throttleProgress(settings, jobData);
        linker.processPending(settings, jobData, false);
    }

    /**
     * The album a file belongs to: the same album name with the same album artist (the track
     * artist when album artists are ignored or missing), in the same folder unless albums may
     * span folders, and of the same year when years are not ignored. Found in this scan's caches,
     * then in the database; otherwise a new album (id 0) that the linker inserts.
     */
    public Album findAlbum(ScanSettings settings, GMDatabase database, Tag tag, File folder) {
        String name = tag.getAlbum();
        String artist = tag.getAlbumArtist();
        if (settings.ignoreAlbumArtist || artist.isEmpty()) {
            artist = tag.getArtist();
        }
        // Albums without a name are one album per artist, or one for all.
        if (name.isEmpty() && !settings.groupUnknownByArtist) {
            artist = "";
        }
        String folderPath = folder == null ? "" : folder.getAbsolutePath();
        String key = name.toLowerCase(Locale.ROOT) + "\u0000" + artist.toLowerCase(Locale.ROOT)
                + (settings.multiFolderAlbums ? "" : "\u0000" + folderPath)
                + (settings.ignoreYear == 0 ? "\u0000" + tag.getYear() : "");
        Album album = jobData.cacheAlbumInfo.get(key);
        if (album == null) {
            album = jobData.albumInfo.get(key);
        }
        if (album == null) {
            album = queryAlbum(settings, database, name, artist, folderPath, tag.getYear());
        }
        if (album == null) {
            String sortName = tag.getAlbumSort().isEmpty() ? name : tag.getAlbumSort();
            album = new Album(name, sortName, tag.getYear(), null, 0, new Date());
        }
        jobData.cacheAlbumInfo.put(key, album);
        jobData.albumInfo.put(key, album);
        jobData.existingAlbums.add(key);
        return album;
    }

    public Album queryAlbum(ScanSettings settings, GMDatabase database, String name, String artist,
            String folderPath, int year) {
        StringBuilder sql = new StringBuilder("SELECT albums.album, albums.album_sort, albums.album_year,"
                + " albums.album_art, albums.album_rating, albums.album_date_added, albums.album_id FROM albums"
                + " WHERE albums.album = ?");
        ArrayList<Object> args = new ArrayList<>();
        args.add(name);
        if (!artist.isEmpty()) {
            sql.append(" AND (EXISTS (SELECT 1 FROM albumartist_albums JOIN artists ON artists.artist_id = albumartist_albums.artist_id"
                    + " WHERE albumartist_albums.album_id = albums.album_id AND artists.artist = ?)"
                    + " OR EXISTS (SELECT 1 FROM artist_albums JOIN artists ON artists.artist_id = artist_albums.artist_id"
                    + " WHERE artist_albums.album_id = albums.album_id AND artists.artist = ?))");
            args.add(artist);
            args.add(artist);
        }
        if (!settings.multiFolderAlbums) {
            sql.append(" AND EXISTS (SELECT 1 FROM tracks WHERE tracks.album_id = albums.album_id AND tracks.track_uri LIKE ? ESCAPE '\\')");
            args.add(escapeLike(folderPath + File.separator) + "%");
        }
        if (settings.ignoreYear == 0) {
            sql.append(" AND albums.album_year = ?");
            args.add(year);
        }
        sql.append(" LIMIT 1");
        return DBUtil.performBlocking(database, true, false, connection -> {
            SQLiteStatement statement = connection.prepare(sql.toString());
            try {
                for (int i = 0; i < args.size(); i++) {
                    Object arg = args.get(i);
                    if (arg instanceof Integer) {
                        statement.bindLong(i + 1, (Integer) arg);
                    } else {
                        statement.bindText(i + 1, (String) arg);
                    }
                }
                if (!statement.step()) {
                    return null;
                }
                Album found = new Album(statement.getText(0), statement.getText(1), (int) statement.getLong(2),
                        statement.isNull(3) ? null : statement.getText(3), (int) statement.getLong(4),
                        new Date(statement.getLong(5)));
                found.id = statement.getLong(6);
                return found;
            } finally {
                statement.close();
            }
        });
    }

    /** The stored tracks' files with the time each was last read (ScannerJobData.lastUpdatedMap). */
    public static void loadKnownTracks(GMDatabase database, ScannerJobData data) {
        Map<String, Long> known = DBUtil.performBlocking(database, true, false, connection -> {
            java.util.LinkedHashMap<String, Long> result = new java.util.LinkedHashMap<>();
            SQLiteStatement statement = connection.prepare("SELECT track_uri, track_date_updated FROM tracks WHERE track_placeholder = 0");
            try {
                while (statement.step()) {
                    result.put(statement.getText(0), statement.getLong(1));
                }
            } finally {
                statement.close();
            }
            return result;
        });
        data.lastUpdatedMap.putAll(known);
    }

    public static void deleteTrack(SQLiteConnection connection, long songId) {
        String[] dependents = {
                "DELETE FROM artist_tracks WHERE song_id = ?",
                "DELETE FROM genre_tracks WHERE song_id = ?",
                "DELETE FROM composer_tracks WHERE song_id = ?",
                "DELETE FROM bookmarks WHERE song_id = ?",
                "DELETE FROM queue_table WHERE queue_track_id = ?",
                "DELETE FROM auto_dj_table WHERE auto_dj_track_id = ?",
                "DELETE FROM tracks WHERE song_id = ?"};
        for (String sql : dependents) {
            SQLiteStatement statement = connection.prepare(sql);
            try {
                statement.bindLong(1, songId);
                statement.step();
            } finally {
                statement.close();
            }
        }
    }

    /** Removes the rows that no track refers to any more. */
    public static void deleteOrphans(SQLiteConnection connection) {
        String[] statements = {
                "DELETE FROM artist_albums WHERE album_id NOT IN (SELECT album_id FROM tracks)",
                "DELETE FROM albumartist_albums WHERE album_id NOT IN (SELECT album_id FROM tracks)",
                "DELETE FROM composer_albums WHERE album_id NOT IN (SELECT album_id FROM tracks)",
                "DELETE FROM album_mbids WHERE album_id NOT IN (SELECT album_id FROM tracks)",
                "DELETE FROM album_shuffle_table WHERE album_shuffle_album_id NOT IN (SELECT album_id FROM tracks)",
                "DELETE FROM albums WHERE album_id NOT IN (SELECT album_id FROM tracks)",
                "DELETE FROM artist_mbids WHERE artist_id NOT IN (SELECT artist_id FROM artist_tracks)"
                        + " AND artist_id NOT IN (SELECT artist_id FROM albumartist_albums)",
                "DELETE FROM artists WHERE artist_id NOT IN (SELECT artist_id FROM artist_tracks)"
                        + " AND artist_id NOT IN (SELECT artist_id FROM albumartist_albums)",
                "DELETE FROM composers WHERE composer_id NOT IN (SELECT composer_id FROM composer_tracks)",
                "DELETE FROM genres WHERE genre_id NOT IN (SELECT genre_id FROM genre_tracks)"};
        for (String sql : statements) {
            SQLiteStatement statement = connection.prepare(sql);
            try {
                statement.step();
            } finally {
                statement.close();
            }
        }
    }

    /** Whether the file name ends with one of the extensions (lowercase, without the dot). */
    public static boolean hasExtension(String name, String[] extensions) {
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return false;
        }
        String extension = name.substring(dot + 1).toLowerCase(Locale.ROOT);
        for (String candidate : extensions) {
            if (candidate.equals(extension)) {
                return true;
            }
        }
        return false;
    }

    public static String escapeLike(String text) {
        return text.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
    }

    @Override
    public String getLogTag() {
        return LogTagged.LogTagDefaults.getDefaultLogTag(this);
    }
}
