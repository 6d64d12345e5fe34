/*
 * Runs library maintenance as queued background work: each recognized intent action either wipes
 * the track database, walks configured folders to add audio tracks, cue-sheet tracks and album
 * art, rescans one folder, or prunes entries whose files are gone. onHandleWork creates the
 * notification channel, then handleIntent loads settings from preferences (which intent extras can
 * override), opens an ArtDatabase and closes it in a finally block. During a scan, scanFile
 * recurses through folders and hands audio files to ingestTrack, which resolves an album id and
 * queues the track in pendingTracks. flushPending writes that queue in one transaction every 100
 * tracks and at the end. The fields hold per-work-item scan state shared by these methods: claimed
 * cue files, the album cache, the queue, counters and the notification builder.
 */
package prirelor.gmmp.data.scanner;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import prirelor.gmmp.R;
import prirelor.gmmp.activities.MainActivity;
import prirelor.gmmp.audioengine.Tag;
import prirelor.gmmp.core.GlobalConstants;
import prirelor.gmmp.core.MusicService;
import prirelor.gmmp.data.DataManager;
import prirelor.gmmp.data.art.AlbumNameFormatter;
import prirelor.gmmp.data.art.ArtDatabase;
import prirelor.gmmp.data.entry.CueEntry;
import prirelor.gmmp.data.entry.FileEntry;
import prirelor.gmmp.data.model.CueTrack;
import prirelor.gmmp.data.query.MediaQuery;
import prirelor.gmmp.events.ArtChangedEvent;
import prirelor.gmmp.events.PlaybackCommand;
import prirelor.gmmp.loaders.LibraryCursorLoader;
import prirelor.gmmp.loaders.TrackCursorLoader;
import prirelor.gmmp.util.FileSorter;
import app.media2.FileUtils;
import prirelor.gmmp.util.ImageFileChecker;
import prirelor.gmmp.util.Logger;
import prirelor.gmmp.util.PrefUtil;
import prirelor.gmmp.util.ScanFileFilter;
import prirelor.gmmp.util.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * Work arrives through start, and JobIntentService runs onHandleWork for each queued intent in
 * turn on a background thread.
 */
public class FileScanService extends JobIntentService {
    /**
     * When true, scanFolders ends with database.cleanDb(). It is read from
     * 'scanner_clean_db_after_scan' for each work item.
     */
    boolean cleanDbAfterScan;
    /**
     * Maps an album key (album artist plus album, optionally plus year, built in ingestTrack) to
     * its album id. It is recreated whenever ingestTrack sees a file from a different parent
     * folder, so ids are shared only among tracks of one folder.
     */
    Hashtable albumIdCache;
    /**
     * File objects for the ignore list. They are rebuilt at the start of every scanFolders call
     * and checked by scanFile for each directory.
     */
    HashSet ignoredFolders;
    /**
     * skipExisting is true when the 'scanner_new_files' setting is off. When it is true, files
     * already marked scanned are ingested again instead of being skipped.
     */
    boolean skipExisting, followNoMedia, formatTags, ignoreAlbumArtist, separateFolderAlbums, cueSupport;
    /**
     * 0 adds the tag year to every album key, 1 adds it except for album names containing
     * compilation-style words, and any other value never adds it.
     */
    int ignoreYear;
    /**
     * Files claimed by cue sheets during the current work item. Directory walks skip them so they
     * are not also ingested as standalone tracks.
     */
    ArrayList handledFiles;
    /**
     * Tracks queued but not yet written, keyed by album name to lists of PendingTrack. findAlbumId
     * searches it so that tracks of an album not yet flushed can still share one id.
     */
    HashMap pendingTracks;
    NotificationCompat.Builder notificationBuilder;
    NotificationManager notificationManager;
    /**
     * tracksFound feeds the scan notification. pendingCount is the number of queued tracks across
     * all lists in pendingTracks. defaultRating replaces a zero tag rating.
     */
    int tracksFound, pendingCount, tracksRemoved, defaultRating;
    /**
     * True for every action except auto_scan with show_notification set to false. When false,
     * every notification helper does nothing.
     */
    boolean showNotification, groupUnknownByArtist;
    /**
     * Current nesting of scanFile calls below the root given to scanPath; capped at 50.
     */
    int recursionDepth;
    /**
     * Parent folder of the last track passed to ingestTrack. It is cleared at each new root and at
     * each quick scan so the album cache restarts.
     */
    private File lastParentFolder;
    /**
     * Opened lazily in handleIntent and closed in its finally block, so every other method may use
     * it only while a work item is running.
     */
    private ArtDatabase database;

    /**
     * The folders scanned when none were chosen ("|"-separated, as the setting keeps them): the
     * music folder of the main storage.
     */
    public static final String PREF_SCAN_FOLDERS_DEFAULT =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getPath();
    /**
     * Alias of PREF_SCAN_FOLDERS_DEFAULT under a second name.
     */
    public static final String DEFAULT_FOLDERS = PREF_SCAN_FOLDERS_DEFAULT;

    /**
     * Queues the intent. Every call passes the same job id, which JobIntentService needs in order
     * to route all of this service's work to one queue.
     */
    public static void start(Context context, Intent work) {
        enqueueWork(context, FileScanService.class, 38297, work);
    }

    @Override
    public void onDestroy() {
        Logger.debug("FileScanService", "Service destroyed");
        super.onDestroy();
    }

    /**
     * These defaults last only until handleIntent overwrites them from preferences for each work
     * item. pendingTracks and handledFiles live as long as the service instance.
     */
    public FileScanService() {
        super();
        Logger.debug("FileScanService", "Service starting");
        database = null;
        albumIdCache = null;
        ignoredFolders = null;
        skipExisting = false;
        followNoMedia = true;
        formatTags = true;
        ignoreAlbumArtist = false;
        separateFolderAlbums = true;
        cueSupport = true;
        pendingTracks = new HashMap();
        pendingCount = 0;
        groupUnknownByArtist = false;
        cleanDbAfterScan = true;
        handledFiles = new ArrayList();
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent)
    {
        // Fetched per work item because the notification helpers use it whenever showNotification
        // is set.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library
            NotificationChannel gmChannel = new NotificationChannel("gmmpScannerChannel",
                    "Scanner Channel",
                    NotificationManager.IMPORTANCE_LOW);
            gmChannel.enableVibration(false);
            gmChannel.enableLights(false);
            gmChannel.setShowBadge(false);
            gmChannel.setSound(null, null);
            gmChannel.setVibrationPattern(null);
            gmChannel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);

            notificationManager.createNotificationChannel(gmChannel);
        }

        handleIntent(intent);
    }

    protected void handleIntent(Intent intent) {
        Logger.debug("FileScanService", "Intent Received");

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // The setting stores the opposite meaning. With 'scanner_new_files' on (the default),
        // skipExisting is false and files already scanned are left alone.
        skipExisting = !prefs.getBoolean("scanner_new_files", true);
        followNoMedia = prefs.getBoolean("scanner_follow_no_media", true);
        formatTags = prefs.getBoolean("scanner_format_tags", false);
        ignoreAlbumArtist = prefs.getBoolean("scanner_ignore_album_artist", false);
        separateFolderAlbums = prefs.getBoolean("scanner_separate_folder_albums", true);
        cueSupport = prefs.getBoolean("scanner_cue_support", true);
        // With the default "2", ignoreYear becomes 2, which never adds the year to album keys.
        ignoreYear = Integer.parseInt(prefs.getString("scanner_ignore_year", "2"));
        groupUnknownByArtist = prefs.getBoolean("scanner_group_unknown_by_artist", false);
        // Example: a stored "2.5" becomes 2.5f * 2 = 5.0, cast to 5. The default "0" gives 0, so
        // tracks with no rating stay at 0.
        defaultRating = (int)(Float.parseFloat(prefs.getString("scanner_default_rating","0")) * 2);
        cleanDbAfterScan = prefs.getBoolean("scanner_clean_db_after_scan", true);
        // Reset for every work item because only auto_scan can turn it off.
        showNotification = true;

        // The same service instance can process several intents in turn, so cue-sheet claims from
        // an earlier scan must not carry into this one.
        handledFiles.clear();

        try {
            // Created per work item and closed in the finally block below, so a reused service
            // instance reopens it.
            if (database == null) {
                database = new ArtDatabase(this);
            }

            switch (intent.getAction()) {
                case "prirelor.gmmp.filescanservice.delete_all":
                    // Wipes the database, then posts playback command 101 and notifies both
                    // content URIs so observers reload.
                    database.deleteAll();
                    PlaybackCommand.post(101);

                    // tell the world
                    getContentResolver().
                            notifyChange(TrackCursorLoader.CONTENT_URI, null);
                    getContentResolver().
                            notifyChange(LibraryCursorLoader.CONTENT_URI, null);
                    break;
                case "prirelor.gmmp.filescanservice.scan":
                    // desired folders, prefer whats supplied in intent vs the prefs
                    String[] scanFolders = intent.hasExtra("folders") ?
                            intent.getStringArrayExtra("folders") :
                            prefs.getString("file_scan_folders_string",
                                    StorageUtils.defaultScanFolders(this)).split("[|]");

                    // desired ignored folders, prefer whats supplied in intent vs the prefs
                    String[] ignoreFolders = intent.hasExtra("folders") ?
                            intent.getStringArrayExtra("ignore_folders") :
                            prefs.getString("file_ignore_folders","").split("[|]");

                    // Each extra falls back to the preference value just loaded, so an intent
                    // overrides only what it carries. 'allow_update' sets skipExisting directly.
                    skipExisting = intent.getBooleanExtra("allow_update", skipExisting);
                    followNoMedia = intent.getBooleanExtra("use_nomedia_file",
                            followNoMedia);
                    formatTags = intent.getBooleanExtra("format_tags", formatTags);
                    ignoreAlbumArtist = intent.getBooleanExtra("ignore_album_artist",
                            ignoreAlbumArtist);
                    separateFolderAlbums = intent.getBooleanExtra("separate_folder_albums",
                            separateFolderAlbums);
                    cueSupport = intent.getBooleanExtra("cue_support", cueSupport);

                    // run the scan
                    scanFolders(scanFolders, ignoreFolders);
                    break;
                case "prirelor.gmmp.filescanservice.quick_scan":
                    // Errors are caught here so that anything quickScan already queued is still
                    // written before the outer finally closes the database.
                    try {
                        String quickScanFolder = intent.getStringExtra("quick_scan_folder");
                        quickScanFolder = resolveFolder(quickScanFolder);
                        quickScan(quickScanFolder);
                    } catch (Throwable e) {
                        Logger.logException("FileScanService", e);

                        // always flush
                        flushPending();
                    }
                    break;
                // Unlike scan, this action takes its folders only from preferences and lets the
                // intent turn off the notification. An empty folder setting skips the scan
                // entirely.
                case "prirelor.gmmp.filescanservice.auto_scan":
                    // desired folders from the prefs
                    String scanFoldersPref = prefs.getString("file_scan_folders_string",
                            StorageUtils.defaultScanFolders(
                                    this));

                    // desired ignored folders from the prefs
                    String ignoreFoldersPref = prefs.getString("file_ignore_folders","");

                    // boolean flags
                    showNotification = intent.
                            getBooleanExtra("show_notification", true);

                    // make sure we have at least one scan folder
                    if(!scanFoldersPref.equals(""))
                    {
                        // run the scan
                        scanFolders(scanFoldersPref.split("[|]"), ignoreFoldersPref.split("[|]"));
                    }
                    break;
                case "prirelor.gmmp.filescanservice.delete_dead":
                    // Prunes entries without walking any folders; see removeDeadLinks.
                    removeDeadLinks();
                    break;
                default:
                    Logger.warn("FileScanService", "Unknown intent action received: " + intent.getAction());
                    break;
            }
        } catch (Throwable e) {
            Logger.logException("FileScanService", e);
        } finally {
            // Runs for every action, including failures, so the next work item starts with a
            // freshly opened database.
            if (database != null) {
                database.close();
                database = null;
            }
        }
    }

    /**
     * Full scan pipeline. Stop requests are checked between roots and inside scanFile, and
     * post-processing runs only when the job was not stopped.
     */
    private void scanFolders(String[] scanFolders, String[] ignoreFolders) {
        try {
            // The start time is stored before any folder is walked, so it is recorded even if the
            // scan later fails or stops.
            long scanTime = System.currentTimeMillis();

            // store the scantime
            PrefUtil.putLong(this, "scanner_last_scan_time", scanTime);

            // Ignore paths become File objects here. scanFile compares them with
            // FileUtils.normalizedFile of each directory, so an entry matches only when it equals
            // that form.
            ignoredFolders = new HashSet();
            if (ignoreFolders != null) {
                for (String mediaPath : ignoreFolders) {
                    File ignorePath = FileUtils.toFile(mediaPath);
                    ignoredFolders.add(ignorePath);
                }
            }

            // Incremented in scanFile for each ingested audio file and shown in the notifications.
            tracksFound = 0;

            // tell the user
            showScanStarted();

            // trim child folders from selected folders
            scanFolders = collapseFolders(scanFolders);

            // scan the folders
            for (String mediaPath : scanFolders) {
                // Checked between roots; scanFile also checks before entering each directory.
                if (isStopped())
                    break;

                // add the files/folders within it
                scanPath(mediaPath);
            }

            // always flush
            flushPending();

            // A stopped job skips playlists, art and cleanup. Because onStopCurrentWork returns
            // true, the work is rescheduled.
            if (!isStopped()) {
                // scan the playlists
                scanPlaylists();

                // tell the user
                showAlbumArtProgress();

                // update album art
                updateAlbumArt();

                // tell the user
                showCleaningProgress();

                // exclude video formats as needed
                excludeVideoFormats();

                // clean the database
                if (cleanDbAfterScan) {
                    // Skipped when 'scanner_clean_db_after_scan' is off; optimize runs either way.
                    database.cleanDb();
                }

                // optimize the database
                database.optimize();
            }
        } catch (Exception e) {
            // An exception ends the scan early, but the finally block still completes the
            // notification and notifies observers.
            Logger.logException("FileScanService", e);
        } finally {
            // tell the world
            showScanCompleted();
            getContentResolver().
                    notifyChange(TrackCursorLoader.CONTENT_URI, null);
            getContentResolver().
                    notifyChange(LibraryCursorLoader.CONTENT_URI, null);

            // post the art changed event
            ArtChangedEvent.post();
        }
    }

    /**
     * Each root starts at depth 0 with no remembered parent folder, so album ids cached for a
     * previous root are not reused.
     */
    private void scanPath(String mediaPath) {
        Logger.verbose("FileScanService", "Scanning: " + mediaPath);

        recursionDepth = 0;
        lastParentFolder = null;
        scanFile(new File(mediaPath));
    }

    /**
     * Rescans a single folder without recursing: cue sheets first, then audio files, then images.
     * Unlike scanFile, it honours .nomedia regardless of followNoMedia and ingests only files not
     * yet marked scanned, whatever skipExisting says. It also leaves tracksFound and the
     * notification untouched.
     */
    private void quickScan(String quickScanFolder) {
        if (quickScanFolder == null) {
            return;
        }

        Logger.verbose("FileScanService", "Quick Scanning: " + quickScanFolder);

        File directory = FileUtils.toFile(quickScanFolder);

        // skip folders that contain a .nomedia file
        File nomedia = new File(directory, ".nomedia");

        if (nomedia.exists()) {
            Logger.info("FileScanService", "Contains .nomedia file."
                    + "  Ignoring folder: " + directory.getPath());
            return;
        }

        // check for cuesheets
        if (cueSupport) {
            // Cue sheets go first so the audio files they reference land in handledFiles before
            // the file loop below. Sheets already scanned are read only to register those files.
            File[] cues = directory.listFiles(new ScanFileFilter(false, false, false, true));
            if (cues != null) {
                for (File cue : cues) {
                    if (!database.isScanned(cue.getAbsolutePath())) {
                        ingestFile(cue);
                    } else {
                        FileEntry entry = new FileEntry(this, cue, true);
                        handledFiles.addAll(entry.getFiles());
                    }
                }
            }
        }

        File[] files = directory.listFiles(new ScanFileFilter());
        // Forces ingestTrack to start a fresh album cache for this folder.
        lastParentFolder = null;

        if (files != null) {
            // Sorting makes the ingestion order independent of the order listFiles returns.
            Arrays.sort(files, FileSorter.byName());

            for (File f : files) {
                if(f.isFile()) {
                    String filename = f.getAbsolutePath();

                    // With cue support off, handledFiles is not consulted and every audio file is
                    // ingested on its own.
                    if (!cueSupport || !handledFiles.contains(f)) {
                        if (!database.isScanned(filename)) {
                            try {
                                // A tag read failure is logged and the loop continues with the
                                // next file.
                                ingestTrack(f);
                            } catch (Exception e) {
                                Logger.error("FileScanService", String.format("Error reading tags of %s: %s", f.getAbsolutePath(), e));
                            }
                        }
                    }
                }
            }
        }

        // Queued tracks are written before art is added and observers are notified.
        flushPending();

        // now check for album art
        files = directory.listFiles(new ScanFileFilter(false, true));

        if (files != null) {
            for (File f : files) {
                if(f.isFile()) {
                    String filename = f.getAbsolutePath();
                    // Unlike scanFile, this passes the full file name, extension included, as the
                    // second argument.
                    database.addAlbumArt(filename, f.getName());
                }
            }

            // tell the world
            getContentResolver().
                    notifyChange(TrackCursorLoader.CONTENT_URI, null);
        }
    }

    /**
     * Handles one path: audio files are ingested, image files are registered as album art, and
     * directories are filtered and then walked recursively in name order. Every exception is
     * caught and logged so one bad path does not stop its siblings.
     */
    private void scanFile(File f) {
        try {
            // Paired with the decrement in finally, so the depth equals the number of scanFile
            // frames currently open. The 51st nested call returns at once.
            recursionDepth++;

            if (recursionDepth > 50) {
                Logger.error("FileScanService", "Recursion limit hit during scan: " + f.getAbsolutePath());
                return;
            }

            if (!f.isDirectory()) {
                if(f.isFile())
                {
                    String filename = f.getAbsolutePath();

                    // see if its an audio file
                    if (ImageFileChecker.hasExtension(f.getName(),
                            MusicService.audioExtensions)) {
                        // check to see if we already scanned this file
                        // (and not supposed to update)
                        if (skipExisting || !database.isScanned(filename)) {
                            // Reached when the file is not yet scanned, or for every file when
                            // skipExisting is true.
                            try {
                                ingestTrack(f);
                                // For an embedded cue sheet that was already scanned,
                                // ingestTrackOrCue has already decremented the counter, so this
                                // increment leaves it unchanged.
                                tracksFound++;

                                // update the progress
                                updateScanProgress();
                            } catch (Throwable e) {
                                Logger.error("FileScanService", String.format("Error " +
                                        "reading tags of %s: %s", filename, e));
                            }
                        }
                    } else if (ImageFileChecker.hasExtension(f.getName(),
                            GlobalConstants.SUPPORTED_IMAGE_FILE_TYPES)) {
                        // Each image is stored in its own transaction, keyed by its name without
                        // extension.
                        database.beginTransaction();

                        try {
                            String cuefile = ImageFileChecker.getBaseName(f.getName());
                            database.addAlbumArt(f.getAbsolutePath(), cuefile);
                            database.setTransactionSuccessful();
                        } catch (Throwable e) {
                            Logger.logException("FileScanService", e);
                        } finally {
                            database.endTransaction();
                        }

                        // tell the world
                        getContentResolver().
                                notifyChange(TrackCursorLoader.CONTENT_URI, null);
                    } else {
                        Logger.debug("FileScanService", filename + " not supported");
                    }
                }
                else
                {
                    Logger.warn("FileScanService", "Invalid path");
                }
            } else {
                // Stop requests are honoured per directory, before its contents are listed.
                if (isStopped()) return;

                File dir = FileUtils.normalizedFile(f);

                // ignore the folder if told to
                if (ignoredFolders.contains(dir)) {
                    Logger.info("FileScanService", "Ignoring folder: " + dir.getPath());
                    return;
                }

                // do not allow root
                if (dir.equals(new File("/"))) {
                    Logger.error("FileScanService", "Cannot scan system root");
                    return;
                }

                // ignore certain OS folders
                String path = dir.getAbsolutePath().toLowerCase(Locale.US);

                // Paths are lowercased first, so '/SYS' is also skipped. Any path containing
                // '/..', such as '/a/../b', is rejected.
                if (path.startsWith("/sys") || path.contains("/..")) {
                    Logger.info("FileScanService", "Ignoring system folder ");
                    return;
                }

                // With followNoMedia off, .nomedia markers are ignored here, though quickScan
                // still honours them.
                if (followNoMedia) {
                    File nomedia = new File(dir, ".nomedia");

                    if (nomedia.exists()) {
                        Logger.info("FileScanService", "Contains .nomedia file."
                                + "  Ignoring folder: " + dir.getPath());
                        return;
                    }
                }

                if (cueSupport) {
                    // check for cuesheets
                    File[] cues = dir.listFiles(new ScanFileFilter(false,
                            false, false, true));

                    if (cues != null) {
                        for (File cue : cues) {
                            // Sheets not yet scanned (or every sheet when skipExisting is true)
                            // are ingested. For the others, only their referenced files are
                            // recorded so the loop below still skips them.
                            if (skipExisting || !database.isScanned(cue.getAbsolutePath())) {
                                ingestFile(cue);
                                updateScanProgress();
                            } else {
                                FileEntry entry = new FileEntry(this, cue, true);
                                handledFiles.addAll(entry.getFiles());
                            }
                        }
                    }
                }

                // fetch all files
                File[] files = dir.listFiles();

                // listFiles returns null for unreadable folders or I/O errors, which leaves the
                // folder treated as empty.
                if (files != null) {
                    Arrays.sort(files, FileSorter.byName());

                    for (File fileToScan : files) {
                        // Files referenced by any cue sheet seen earlier in this work item are
                        // skipped, because handledFiles is cleared only per intent.
                        if (!cueSupport || !handledFiles.contains(fileToScan)) {
                            scanFile(fileToScan);
                        }
                    }
                }
            }
        } catch (Throwable e) {
            Logger.logException("FileScanService", e);
        } finally {
            recursionDepth--;
        }
    }

    /**
     * Reads the tags of one audio file, fills defaults for empty fields, resolves an album id via
     * the per-folder cache, findAlbumId or a new album, and queues the track. It throws when the
     * tag is invalid, and the caller logs that.
     */
    private void ingestTrack(File f) throws Exception {
        final String filename = f.getAbsolutePath();

        // only create a new album id cache if the folder names do not match
        if (lastParentFolder == null ||
                !lastParentFolder.equals(f.getParentFile()) ||
                albumIdCache == null) {
            // Album ids are reused only within one folder. A file from another parent folder
            // discards every cached key.
            albumIdCache = new Hashtable();
            lastParentFolder = f.getParentFile();
        }

        // open the file for reading
        Tag tag = new Tag(filename);

        // if the file is invalid, then ignore file
        if (!tag.isValid()) {
            // Invalid files throw, so the caller logs them and skips its counter increment.
            throw new Exception("Not a valid audio file");
        }

        // check for cuesheets
        if (!"".equals(tag.getCuesheet())) {
            // Audio files that carry a cue sheet are split into the sheet's tracks instead of
            // being added as one track.
            ingestTrackOrCue(f, tag);
            return;
        }

        // split up tags if needed
        String trackname = tag.getTrackName().trim();
        String artist = tag.getArtist().trim();
        String album = tag.getAlbum().trim();
        String genre = tag.getGenre().trim();
        String albumArtist;
        boolean albumArtistSet;

        // With album artist ignored, albumArtist copies artist but albumArtistSet stays false, so
        // the album key below is the album name only.
        if (ignoreAlbumArtist) {
            albumArtist = artist;
            albumArtistSet = false;
        } else {
            albumArtist = tag.getAlbumArtist().trim();
            albumArtistSet = !"".equals(albumArtist);
        }

        // perform type interpolation
        if (formatTags) {
            artist = ImageFileChecker.formatTag(artist);
            album = ImageFileChecker.formatTag(album);
            albumArtist = ImageFileChecker.formatTag(albumArtist);
            genre = ImageFileChecker.formatTag(genre);
        }

        // handle the trackname
        if (trackname.equals("")) {
            trackname = f.getName();
        }

        // handle the artist
        if (artist.equals("")) {
            // Fallback order is track artist, then album artist, then 'Unknown Artist'. Example:
            // artist '' and album artist 'X' gives artist 'X'.
            if ("".equals(albumArtist)) {
                artist = "Unknown Artist";
            } else {
                artist = albumArtist;
            }
        }

        // handle the album
        if (album.equals("")) {
            // With grouping on, an untagged album by 'X' becomes 'X Unknown', so untagged tracks
            // of different artists do not share one album.
            if (groupUnknownByArtist) {
                album = artist + " Unknown";
            } else {
                album = "Unknown";
            }
        }

        // handle the genre
        if (genre.equals("")) {
            genre = "Unknown";
        }

        // key the album id cache by album artist and album
        long albumId;
        String tmpAlbumCache;

        // Example: album artist 'X' and album 'Y' give key 'XY'; with no album artist the key is
        // just 'Y'.
        if (albumArtistSet && !ignoreAlbumArtist) {
            tmpAlbumCache = albumArtist + album;
        } else {
            tmpAlbumCache = album;
        }

        // ignore the year for greatest hits CDs
        String mode = album.toLowerCase(Locale.US);

        // Example with ignoreYear 1: album 'Greatest Hits' from 1999 lowercases to contain 'hits',
        // so its key stays 'XGreatest Hits' for every year, while album 'Y' from 1999 becomes
        // 'Y1999'.
        if(ignoreYear == 0 ||
                (ignoreYear == 1 &&
                        !mode.contains("hits") &&
                        !mode.contains("best of") &&
                        !mode.contains("collection") &&
                        !mode.contains("complete") &&
                        !mode.contains("compilation") &&
                        !mode.contains("disc") &&
                        !mode.contains("volume") &&
                        !mode.contains("anthology") &&
                        !mode.contains("box") &&
                        !mode.contains("hits") &&
                        !mode.contains("various artist") &&
                        !mode.contains("single")))
        {
            tmpAlbumCache += tag.getYear();
        }

        // attempt to find in cache
        if (albumIdCache.containsKey(tmpAlbumCache)) {
            // A cache hit skips every database lookup, so later tracks of the album inherit the id
            // resolved for the first track.
            albumId = (Long) albumIdCache.get(tmpAlbumCache);
        } else {
            // On a miss with separateFolderAlbums off, the album is added directly by name, year
            // and art. Otherwise findAlbumId looks for an existing or queued match, and a new
            // album is added only when it returns -1. Either way, the id is then cached under the
            // key.
            String albumart = null;

            // set the album art if the album has it
            if (tag.hasAlbumArt()) {
                // Embedded art is referenced by an 'EMB|' prefix plus the file path. Only the
                // track that creates the cache entry contributes it.
                albumart = "EMB|" + filename;
            }

            // if we are not separating folder albums, then attempt
            // to fetch the albumid for albums with the same name and year
            if (!separateFolderAlbums) {
                // add the album to the database
                albumId = database.addAlbum(album, tag.getYear(), albumart);
            } else {
                // attempt to lookup album
                albumId = findAlbumId(artist, albumArtist, album, tag.getYear());

                // create album if it wasnt found (or means it could not be determined)
                if (albumId == -1) {
                    // add the album to the database
                    albumId = database.addAlbum(album, tag.getYear(), albumart);
                }
            }

            // cache the album id
            albumIdCache.put(tmpAlbumCache, albumId);
        }

        try {
            int rating = tag.getRating();
            // A zero tag rating takes defaultRating; any non-zero tag rating is kept.
            if (rating == 0) {
                rating = defaultRating;
            }

            // Failures at this point are logged per file instead of thrown, so the caller still
            // counts the track.
            queueTrack(trackname,
                    artist,
                    albumArtist,
                    album,
                    albumId,
                    genre,
                    tag.getTrackNo(),
                    tag.getDiscNumber(),
                    tag.getYear(),
                    tag.getLength(),
                    tag.getFilename(),
                    rating
            );
        } catch (Throwable e) {
            Logger.logException("FileScanService", "Error ingesting " + tag.getFilename(), e);
        }
    }

    /**
     * Entry point for standalone .cue files. It passes null so that ingestTrackOrCue builds a
     * FileEntry.
     */
    private void ingestFile(File f) {
        ingestTrackOrCue(f, null);
    }

    /**
     * Expands a cue sheet into tracks: a null tag means f is a cue file, otherwise f is audio with
     * an embedded sheet. The files the entry references are claimed in handledFiles. When the
     * entry lists tracks, those files and the entry's file are marked scanned, and each cue track
     * is queued under one new album, all pointing at the entry's file path with disc and rating
     * taken from the entry's tag.
     */
    private void ingestTrackOrCue(File f, Tag tag) {
        FileEntry entry;
        if (tag == null) {
            entry = new FileEntry(this, f);
        } else {
            entry = new CueEntry(this, f, tag);

            // check to see if we already scanned this file
            // (and not supposed to update)
            if (!skipExisting) {
                // get the filename
                String filename = entry.getFile().getAbsolutePath();

                if (database.isScanned(filename)) {
                    // Cancels the tracksFound increment that scanFile makes after ingestTrack
                    // returns, so a skipped sheet adds nothing to the count.
                    tracksFound--;
                    return;
                }
            }
        }

        ArrayList files = entry.getFiles();
        if (files != null) {
            handledFiles.addAll(files);

            Tag tags = entry.getTag();
            ArrayList cuetracks = entry.getCueTracks();

            // An entry with no cue tracks still claims its files but adds nothing to the database.
            if (cuetracks.size() > 0) {
                String filename = entry.getFile().getAbsolutePath();

                // mark all the sub files as scanned
                database.markScanned(filename, true);
                for (Object o : files) {
                    File subf = (File) o;
                    database.markScanned(subf.getAbsolutePath(), true);
                }

                // add the album to the database
                long albumId = database.addAlbum(entry.getAlbum(), entry.getYear(), null);

                // Each sheet gets a new album without art; neither the album cache nor findAlbumId
                // is consulted.
                for (Object o1 : cuetracks) {
                    CueTrack track = (CueTrack) o1;

                    // A failure on one track is logged, and the rest of the sheet is still queued.
                    try {
                        queueTrack(track.getTitle(),
                                track.getArtist(),
                                entry.getAlbumArtist(),
                                entry.getAlbum(),
                                albumId,
                                track.getGenre(),
                                track.getTrackNo(),
                                tags.getDiscNumber(),
                                track.getYear(),
                                track.getLength(),
                                filename,
                                tags.getRating()
                        );
                    } catch (Throwable e) {
                        Logger
                                .logException("FileScanService", "Error ingesting " + tags.getFilename(), e);
                    }
                }
            }
        }
    }

    /**
     * Looks up an album id first in the database, by album artist (or track artist when there is
     * none), album name and year. If that gives -1, it searches tracks still queued under the same
     * album name. It returns -1 when neither finds a match.
     */
    private long findAlbumId(String artist, String albumArtist, String album, int year) {
        long albumId;

        // attempt to fetch the albumid for albums with the same name and year
        if (albumArtist.equals("")) {
            albumId = database.findAlbum(artist, album, year);
        } else {
            albumId = database.findAlbum(albumArtist, album, year);
        }

        // Queued tracks are not in the database until flushPending runs, so they are checked here
        // by album name, same year and a matching artist.
        if (albumId == -1 && pendingTracks.containsKey(album)) {
            // set the boolean flag
            boolean isGuess = albumArtist.equals("");

            ArrayList queuedAlbumTracks =
                    (ArrayList) pendingTracks.get(album);

            if (queuedAlbumTracks != null) {
                for (int j = 0; j < queuedAlbumTracks.size(); ++j) {
                    PendingTrack jq =
                            (PendingTrack) queuedAlbumTracks.get(j);

                    if (jq.year == year) {
                        // A new track without album artist compares its artist with the queued
                        // track's artist, or with the queued album artist when the queued artist
                        // is empty. A new track with album artist compares it with the queued
                        // album artist, or with the queued artist when that album artist is empty.
                        // Example: artist 'X' with no album artist matches a queued track by 'X'
                        // from the same year.
                        if (isGuess) {
                            if (jq.artist.equals("")) {
                                if (artist.equals(jq.albumArtist)) {
                                    albumId = jq.albumId;
                                }
                            } else {
                                if (artist.equals(jq.artist)) {
                                    albumId = jq.albumId;
                                }
                            }
                        } else if (jq.albumArtist.equals("")) {
                            if (albumArtist.equals(jq.artist)) {
                                albumId = jq.albumId;
                            }
                        } else {
                            if (albumArtist.equals(jq.albumArtist)) {
                                albumId = jq.albumId;
                            }
                        }
                    }

                    // break out of loop if we found a match
                    if (albumId != -1) {
                        // The first match wins, and later queued tracks are not examined.
                        break;
                    }
                }
            }
        }

        return albumId;
    }

    /**
     * Collects every album from the media query and formats each name with AlbumNameFormatter. It
     * then calls addAlbumArtFor for each album id and formatted name in one transaction. It
     * returns early when DataManager has no media query.
     */
    private void updateAlbumArt() {
        // fetch the media query
        MediaQuery query = DataManager.getInstance().getMediaQuery();
        if (query == null) {
            return;
        }

        // fetch the distinct albums
        Cursor c = null;
        // Keyed by album id, so if the query returns an id twice, the last formatted name wins.
        HashMap map = new HashMap();

        try {
            c = query.queryAlbums(this);

            int artistCol = c.getColumnIndex("artist");
            int albumCol = c.getColumnIndex("album");
            int albumIdCol = c.getColumnIndex("album_id");
            long albumId;
            String albumArtist;
            String albumName;

            while (c.moveToNext()) {
                // fetch the album name
                albumArtist = c.getString(artistCol);
                albumName = c.getString(albumCol);

                // fetch the album id
                albumId = c.getLong(albumIdCol);

                // format album
                albumName = AlbumNameFormatter.format(this, albumId, albumArtist,
                        albumName, false, false);

                // add to the map
                map.put(albumId, albumName);
            }
        } catch (Throwable e) {
            // A query failure is logged, and the albums read before it still get art assigned.
            Logger.logException("FileScanService", e);
        } finally {
            // close the cursor
            if (c != null) {
                c.close();
            }
        }

        // iterate over map and assign album art
        try {
            // fetch the iterator
            Iterator i = map.entrySet().iterator();

            // begin the transaction
            database.beginTransaction();

            // One transaction covers all albums. An exception skips setTransactionSuccessful
            // before endTransaction runs.
            while (i.hasNext()) {
                Map.Entry entry = (Map.Entry) i.next();
                Object album = entry.getKey();
                Object art = entry.getValue();

                // assign the album art
                database.addAlbumArtFor((Long) album, (String) art);
            }

            // mark transaction as successful
            database.setTransactionSuccessful();
        } catch (Throwable ignored) {
            Logger.logException("FileScanService", ignored);
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Walks the playlist folder through scanPath, so it obeys the same ignore, .nomedia, depth and
     * stop rules as any root. An empty 'playlist_storage_path' setting falls back to
     * gmmp/playlists under external storage.
     */
    private void scanPlaylists() {
        // fetch the playlist storage path
        String playlistPath = PrefUtil.getString(this,
                "playlist_storage_path", "");

        // the user may not have set it yet, so use default
        if (playlistPath.equals("")) {
            playlistPath = Environment.getExternalStorageDirectory().getAbsolutePath() +
                    "/gmmp/playlists/";
        }

        File playlistFile = FileUtils.toFile(playlistPath);
        String mediaPath = playlistFile.getAbsolutePath();

        // add the files/folders within it
        scanPath(mediaPath);
    }

    /**
     * Reduces the roots so that none lies inside another, each resolved and ending in '/'.
     * Example: ['/a/b', '/a/c', '/a'] first keeps '/a/b/' and '/a/c/'; then '/a/' replaces '/a/b/'
     * and removes '/a/c/', leaving ['/a/']. Duplicates collapse the same way, and null input
     * returns null.
     */
    private String[] collapseFolders(String[] paths) {
        if (paths == null) {
            return null;
        }

        ArrayList roots = new ArrayList();

        for (String path : paths) {
            path = resolveFolder(path);

            // add slashes to the end if missing
            if (!path.endsWith("/")) {
                // The trailing slash keeps '/ab/' from counting as a folder inside '/a/'.
                path += "/";
            }

            boolean found = false;

            // found means the path is already represented. Once it is set, further roots that the
            // path contains are removed, and j-- keeps the loop from skipping the element shifted
            // into slot j.
            for (int j = 0; j < roots.size(); ++j) {
                String original = (String) roots.get(j);

                // add slashes to the end if missing
                if (!original.endsWith("/")) {
                    original += "/";
                }

                // check if the current root contains the path
                if (original.startsWith(path)) {
                    // replace the path with the broader root
                    if (found) {
                        roots.remove(j--);
                    } else {
                        roots.set(j, path);
                    }
                    Logger.info("FileScanService", "replacing " + original +
                            " with " + path);

                    found = true;
                } else {
                    // check if the path contains the current root
                    if (path.startsWith(original)) {
                        // The new path lies inside an existing root and is dropped.
                        found = true;
                        break;
                    }
                }
            }

            if (!found) {
                Logger.info("FileScanService", "Adding " + path);
                roots.add(path);
            }
        }

        return (String[]) roots.toArray(new String[roots.size()]);
    }

    /**
     * Returns the normalized path of the entry in the parent's listing that equals root. When the
     * parent is missing, unreadable or has no such entry, it normalizes root itself.
     */
    private String resolveFolder(String root) {
        // look up the folder in its parent's listing
        File folder = new File(root);
        File parent = folder.getParentFile();
        if (parent != null) {
            File[] children = parent.listFiles();
            if (children != null) {
                for (File child : children) {
                    if (child.equals(folder)) {
                        return FileUtils.normalizedPath(child);
                    }
                }
            }
        }

        return FileUtils.normalizedPath(folder);
    }

    /**
     * Buffers a track under its album name for flushPending and flushes once 100 tracks are
     * pending, so writes happen in batches.
     */
    private void queueTrack(String trackname, String artist, String albumArtist, String album,
                            long albumId, String genre, int trackNo, Integer disc, int year, long length,
                            String filename, int rating) {
        PendingTrack t = new PendingTrack(trackname, artist, albumArtist, albumId,
                genre, trackNo, disc, year, length, filename, rating);

        ArrayList ta = (ArrayList) pendingTracks.get(album);
        if (ta == null) {
            ta = new ArrayList();
            pendingTracks.put(album, ta);
        }

        ta.add(t);

        // increment the count
        pendingCount++;

        // flush as necessary
        if (pendingCount >= 100) {
            // Example: the 100th queued track brings pendingCount to 100 and triggers a flush,
            // after which the count restarts at 0.
            flushPending();
        }
    }

    /**
     * Writes every pending track with addTrack in one transaction, then empties the queue and
     * notifies the library URI.
     */
    private void flushPending() {
        try {
            database.beginTransaction();

            for (Object o : pendingTracks.entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                ArrayList values = (ArrayList) entry.getValue();

                for (Object value : values) {
                    PendingTrack t = (PendingTrack) value;

                    database.addTrack(t.title, t.artist,
                            t.albumArtist, t.albumId, t.genre, t.trackNo, t.disc, t.year, t.length,
                            t.filename, t.rating);
                }

                values.clear();
            }

            // mark transaction as successful
            database.setTransactionSuccessful();
        } catch (Throwable e) {
            Logger.logException("FileScanService", e);
        } finally {
            // Runs even if a write failed, so a failed batch is dropped instead of retried, and
            // pendingCount returns to 0 to match the empty map.
            pendingTracks.clear();
            database.endTransaction();
            pendingCount = 0;

            // tell the world
            getContentResolver().
                    notifyChange(LibraryCursorLoader.CONTENT_URI, null);
        }
    }

    /**
     * Cleans without scanning. It runs video exclusion, then cleanDb (whose return value counts
     * removed tracks), then deletes each ignored folder from the setting. It finishes with a
     * notification showing the total and updates for observers.
     */
    private void removeDeadLinks() {
        Logger.debug("FileScanService", "Removing dead links from database");
        tracksRemoved = 0;

        // tell the user
        showCleanStarted();

        // exclude video formats as needed
        excludeVideoFormats();

        // remove dead links
        tracksRemoved = database.cleanDb();

        // remove ignore folders
        removeIgnoredFolders();

        // tell the user
        showCleanCompleted();

        // tell the world
        getContentResolver().
                notifyChange(TrackCursorLoader.CONTENT_URI, null);
        getContentResolver().
                notifyChange(LibraryCursorLoader.CONTENT_URI, null);
    }

    private void removeIgnoredFolders() {
        Logger.debug("FileScanService", "Removing ignore folders");

        // Reads the ignore list straight from preferences, never from an intent.
        String ignoreFolders = PrefUtil
                .getString(this, "file_ignore_folders", "");

        if (!ignoreFolders.equals("")) {
            String[] folders = ignoreFolders.split("[|]");

            for (String folder : folders) {
                // Each folder's deleteFolder result is added to the count that showCleanCompleted
                // reports.
                tracksRemoved += database.deleteFolder(folder);
            }
        }
    }

    /**
     * With 'scanner_add_mp4' or 'scanner_add_3gp' off (the default), calls markScanned with false
     * and a '%'-prefixed extension pattern for that format.
     */
    private void excludeVideoFormats() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        boolean isScanMp4 = prefs.getBoolean("scanner_add_mp4", false);
        boolean isScan3gp = prefs.getBoolean("scanner_add_3gp", false);

        if (!isScanMp4) {
            database.markScanned("%.mp4", false);
        }

        if (!isScan3gp) {
            database.markScanned("%.3gp", false);
        }
    }

    /**
     * Creates the builder that the other scan helpers reuse, so it must run before them whenever
     * showNotification is true. All helpers post under notification id 1, so each call replaces
     * the previous notification.
     */
    private void showScanStarted() {
        if (showNotification) {
            Intent notificationIntent = new Intent(this, MainActivity.class);
            // Tapping the notification opens MainActivity.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                    notificationIntent, 0);

            notificationBuilder =
                            new NotificationCompat.Builder(this, "gmmpScannerChannel")
                                    .setTicker(getString(R.string.notif_scan_started))
                                    .setContentText(getString(R.string.notif_scan_started))
                                    .setContentTitle(getString(R.string.app_name))
                                    .setSmallIcon(R.drawable.ic_status)
                                    .setOngoing(true)
                                    .setOnlyAlertOnce(true)
                                    .setContentIntent(contentIntent);

            notificationManager.notify(1, notificationBuilder.build());
        }
    }

    /**
     * Turns the ongoing notification into a dismissible one showing the track count. It is then
     * cancelled when tracksFound is 0 or negative.
     */
    private void showScanCompleted() {
        if (showNotification) {
            String format = String.format(getString(R.string.notif_scan_tracks_found), tracksFound);

            notificationBuilder.setTicker(getString(R.string.notif_scan_completed))
                    .setContentText(getString(R.string.notif_scan_completed) + ": " +
                                    format)
                    .setAutoCancel(true)
                    .setOngoing(false)
                    .setOnlyAlertOnce(false)
                    .build();

            notificationManager.notify(1, notificationBuilder.build());

            if (tracksFound <= 0) {
                notificationManager.cancel(1);
            }
        }
    }

    /**
     * Called after each ingested audio file and each ingested cue sheet in scanFile, so the
     * progress text is refreshed per file.
     */
    private void updateScanProgress() {
        String format = String.format(getString(R.string.notif_scan_tracks_found), tracksFound);

        updateNotification(getString(R.string.notif_scan_scanning) + ": " + format);
    }

    private void showAlbumArtProgress() {
        updateNotification(getString(R.string.notif_scan_album_art));
    }

    private void showCleaningProgress() {
        updateNotification(getString(R.string.notif_scan_cleaning_database));
    }

    /**
     * Relies on notificationBuilder having been set by showScanStarted or showCleanStarted earlier
     * in the same work item.
     */
    private void updateNotification(String s) {
        if (showNotification) {
            notificationBuilder.setContentText(s);
            notificationManager.notify(1, notificationBuilder.build());
        }
    }

    /**
     * Builder for the cleaning job; unlike showScanStarted, it does not set onlyAlertOnce.
     */
    private void showCleanStarted() {
        if (showNotification) {
            Intent notificationIntent = new Intent(this, MainActivity.class);
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                    notificationIntent, 0);

            notificationBuilder =
                            new NotificationCompat.Builder(this, "gmmpScannerChannel")
                                    .setTicker(getString(
                                            R.string.notif_scan_clean_started))
                                    .setContentText(getString(
                                            R.string.notif_scan_clean_started))
                                    .setContentTitle(getString(R.string.app_name))
                                    .setSmallIcon(R.drawable.ic_status)
                                    .setOngoing(true)
                                    .setContentIntent(contentIntent);

            notificationManager.notify(1, notificationBuilder.build());
        }
    }

    /**
     * Reports tracksRemoved as accumulated by removeDeadLinks and removeIgnoredFolders.
     */
    private void showCleanCompleted() {
        if (showNotification) {
            String format = String.format(getString(R.string.notif_scan_tracks_removed), tracksRemoved);

            notificationBuilder.setTicker(getString(R.string.notif_scan_clean_completed))
                    .setContentText(getString(R.string.notif_scan_clean_completed) + ": " +
                                    format)
                    .setOngoing(false)
                    .setAutoCancel(true);

            notificationManager.notify(1, notificationBuilder.build());
        }
    }

    /**
     * Returning true asks JobIntentService to reschedule the work when the system stops it. The
     * scan loops notice the stop through isStopped.
     */
    @Override
    public boolean onStopCurrentWork() {
        return true;
    }
}
