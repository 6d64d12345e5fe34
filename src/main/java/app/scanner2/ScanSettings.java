/*
 * Holds the options for a media library scan and moves them between three places. The constructor
 * reads them from stored preferences, loadFromIntent reads them from an Intent, and
 * sendScanRequest builds a new Intent for the handler registered under "scanner". All three use
 * the same "scanner_"-prefixed keys, so loadFromIntent can read back an intent that
 * sendScanRequest built. Field initialisers supply the defaults for the constructor, and the
 * constructor's values are the fallbacks for any missing intent extra.
 */
package app.scanner2;

import settings.AppPreferences;
import app.prefs.HandlerRegistry;
import app.storage.MediaPaths;
import app.util.FileResolver;
import app.collections.ListUtils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public final class ScanSettings {
    public boolean ignoreHiddenFolders = true;
    public int defaultRating;
    public String action = "full_scan";
    public boolean multiFolderAlbums = true;
    public boolean cueSupport = true;
    public boolean cleanDBAfterScan = true;
    public boolean showNotifications = true;
    public int ignoreYear = 2;
    public Set<String> scanFolders = new LinkedHashSet<>();
    public Set<String> ignoreFolders = new LinkedHashSet<>();
    public String delimiter = ";";

    /**
     * Each scalar extra falls back to the field's current value, so a constructed instance keeps
     * its preference values for any extra the intent lacks. The folder sets are replaced rather
     * than merged: scan folders become the given paths or the default music directories, and
     * ignore folders become the given paths or an empty set.
     */
    public void loadFromIntent(Intent intent) {
        Set<String> ignoreSet;
        Set<String> scanSet;
        String str = intent.getAction();
        // An intent without an action is treated as "full_scan", the same as the field default.
        this.action = (str == null) ? "full_scan" : str;
        ignoreNoMediaFolders = intent.getBooleanExtra("scanner_ignoreNoMediaFolders", ignoreNoMediaFolders);
        formatTags = intent.getBooleanExtra("scanner_formatTags", formatTags);
        ignoreAlbumArtist = intent.getBooleanExtra("scanner_ignoreAlbumArtist", ignoreAlbumArtist);
        multiFolderAlbums = intent.getBooleanExtra("scanner_multiFolderAlbums", multiFolderAlbums);
        cueSupport = intent.getBooleanExtra("scanner_cueSupport", cueSupport);
        cleanDBAfterScan = intent.getBooleanExtra("scanner_cleanDBAfterScan", cleanDBAfterScan);
        ignoreYear = intent.getIntExtra("scanner_ignoreYear", ignoreYear);
        groupUnknownByArtist = intent.getBooleanExtra("scanner_groupUnknownByArtist", groupUnknownByArtist);
        defaultRating = intent.getIntExtra("scanner_defaultRating", defaultRating);
        scanMP4 = intent.getBooleanExtra("scanner_scanMP4", scanMP4);
        scan3GP = intent.getBooleanExtra("scanner_scan3GP", scan3GP);
        showNotifications = intent.getBooleanExtra("scanner_showNotifications", showNotifications);
        ignoreHiddenFolders = intent.getBooleanExtra("scanner_ignoreHiddenFolders", ignoreHiddenFolders);
        String[] scanFoldersStr = intent.getStringArrayExtra("scanner_scanFolders");
        if (scanFoldersStr != null) {
            ArrayList<String> list = new ArrayList<>(scanFoldersStr.length);
            for (String folder : scanFoldersStr) {
                // Each path goes through FileResolver.canonicalPathOf before it enters the set, so
                // the stored strings are resolved forms rather than the raw extras.
                list.add(FileResolver.canonicalPathOf(new File(folder)));
            }
            // An empty folder list falls back to the default media folders
            if (!list.isEmpty()) {
                scanSet = ListUtils.toLinkedSet(list);
            } else {
                scanSet = ListUtils.toLinkedSet(MediaPaths.musicDirectories());
            }
        } else {
            scanSet = ListUtils.toLinkedSet(MediaPaths.musicDirectories());
        }
        this.scanFolders = scanSet;

        // Ignore folders: resolved paths, empty when none are given
        String[] ignoreFoldersStr = intent.getStringArrayExtra("scanner_ignoreFolders");
        if (ignoreFoldersStr != null) {
            ArrayList<String> list = new ArrayList<>(ignoreFoldersStr.length);
            for (String folder : ignoreFoldersStr) {
                list.add(FileResolver.canonicalPathOf(new File(folder)));
            }
            ignoreSet = ListUtils.toLinkedSet(list);
        } else {
            ignoreSet = new LinkedHashSet<>();
        }
        this.ignoreFolders = ignoreSet;
    }

    /**
     * The given action replaces the field even when no handler is registered. Without a
     * ScanRequestHandler under "scanner", the request is dropped with no error.
     */
    public void sendScanRequest(Context context, String actionName) {
        this.action = actionName;
        Object handler = HandlerRegistry.handlers.get("scanner");
        if (!(handler instanceof ScanRequestHandler)) handler = null;
        ScanRequestHandler scanRequestHandler = (ScanRequestHandler) handler;
        if (scanRequestHandler != null) {
            // The handler receives the application context, not the caller's context.
            Context appContext = context.getApplicationContext();
            Intent intent = new Intent(this.action);
            intent.putExtra("scanner_ignoreNoMediaFolders", ignoreNoMediaFolders);
            intent.putExtra("scanner_formatTags", formatTags);
            intent.putExtra("scanner_ignoreAlbumArtist", ignoreAlbumArtist);
            intent.putExtra("scanner_multiFolderAlbums", multiFolderAlbums);
            intent.putExtra("scanner_cueSupport", cueSupport);
            intent.putExtra("scanner_cleanDBAfterScan", cleanDBAfterScan);
            intent.putExtra("scanner_ignoreYear", ignoreYear);
            intent.putExtra("scanner_groupUnknownByArtist", groupUnknownByArtist);
            intent.putExtra("scanner_defaultRating", defaultRating);
            intent.putExtra("scanner_scanMP4", scanMP4);
            intent.putExtra("scanner_scan3GP", scan3GP);
            // Sets go out as String arrays, the form loadFromIntent reads back with
            // getStringArrayExtra. The delimiter is not among the extras.
            intent.putExtra("scanner_scanFolders", scanFolders.toArray(new String[0]));
            intent.putExtra("scanner_ignoreFolders", ignoreFolders.toArray(new String[0]));
            intent.putExtra("scanner_showNotifications", showNotifications);
            intent.putExtra("scanner_ignoreHiddenFolders", ignoreHiddenFolders);
            scanRequestHandler.handle(appContext, intent);
        }
    }

    /**
     * Field initialisers run before this body, so each read uses them as its default. For example,
     * a key that was never stored leaves ignoreYear at 2 and delimiter at ";".
     */
    public ScanSettings() {
        SharedPreferences preferences = AppPreferences.getPreferences();
        ignoreNoMediaFolders = preferences.getBoolean("scanner_ignoreNoMediaFolders", ignoreNoMediaFolders);
        formatTags = preferences.getBoolean("scanner_formatTags", formatTags);
        ignoreAlbumArtist = preferences.getBoolean("scanner_ignoreAlbumArtist", ignoreAlbumArtist);
        multiFolderAlbums = preferences.getBoolean("scanner_multiFolderAlbums", multiFolderAlbums);
        cueSupport = preferences.getBoolean("scanner_cueSupport", cueSupport);
        cleanDBAfterScan = preferences.getBoolean("scanner_cleanDBAfterScan", cleanDBAfterScan);
        ignoreYear = preferences.getInt("scanner_ignoreYear", ignoreYear);
        groupUnknownByArtist = preferences.getBoolean("scanner_groupUnknownByArtist", groupUnknownByArtist);
        // The stored rating is a float; it is kept here doubled as an int
        defaultRating = (int) (preferences.getFloat("scanner_defaultRating", 0.0F) * 2.0F);
        scanMP4 = preferences.getBoolean("scanner_scanMP4", scanMP4);
        scan3GP = preferences.getBoolean("scanner_scan3GP", scan3GP);
        // The saved set is copied into the field's own LinkedHashSet rather than kept. The default
        // passed is that same empty set, so a missing key adds nothing.
        Set<String> savedScanFolders = preferences.getStringSet("scanner_scanFolders", scanFolders);
        scanFolders.addAll(savedScanFolders == null ? scanFolders : savedScanFolders);
        Set<String> savedIgnoreFolders = preferences.getStringSet("scanner_ignoreFolders", ignoreFolders);
        ignoreFolders.addAll(savedIgnoreFolders == null ? ignoreFolders : savedIgnoreFolders);
        String savedDelimiter = preferences.getString("scanner_delimiter", ";");
        delimiter = savedDelimiter != null ? savedDelimiter : ";";
        ignoreHiddenFolders = preferences.getBoolean("scanner_ignoreHiddenFolders", ignoreHiddenFolders);
    }

    /**
     * Declared after the constructor but still initialised before its body runs, so these six
     * flags start as false.
     */
    public boolean ignoreNoMediaFolders;

    public boolean formatTags;

    public boolean ignoreAlbumArtist;

    public boolean groupUnknownByArtist;

    public boolean scanMP4;

    public boolean scan3GP;

}
