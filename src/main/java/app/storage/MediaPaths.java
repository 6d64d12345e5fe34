/*
 * Maps storage locations to folder paths and finds music folders on the device. pathFor returns
 * one of the precomputed StoragePaths strings, chosen by the location's ordinal. musicDirectories
 * checks each external storage root, which it reads through appContext, for a Music or music
 * folder. It also adds the canonical public Music directory and returns the set of paths.
 */
package app.storage;

import android.content.Context;
import android.os.Environment;

import app.support.ErrorLogger;
import app.util.FileResolver;
import app.util.StorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kotlin.collections.CollectionsKt;

public final class MediaPaths {
    public static Context appContext;
    public static final StoragePaths paths = new StoragePaths();

    public static String pathFor(StorageLocation path) {
        StoragePaths paths_inner;

        // Switches on ordinal, so the cases follow the declared order of StorageLocation
        // constants; for example, ordinal 3 returns playlists, and reordering that enum changes
        // which path each constant gets.
        switch (path.ordinal()) {
            case 0:
                paths_inner = paths;
                return paths_inner.root;
            case 1:
                paths_inner = paths;
                return paths_inner.eqPresets;
            case 2:
                paths_inner = paths;
                return paths_inner.androidEqPresets;
            case 3:
                paths_inner = paths;
                return paths_inner.playlists;
            case 4:
                paths_inner = paths;
                return paths_inner.smart;
            case 5:
                paths_inner = paths;
                return paths_inner.albumArt;
            case 6:
                paths_inner = paths;
                return paths_inner.artistArt;
            case 7:
                paths_inner = paths;
                return paths_inner.extra;
        }

        // An ordinal outside 0..7 is logged and gives null.
        ErrorLogger.logUnexpectedOrdinal();
        return null;
    }

    public static Set musicDirectories() {
        List<String> roots = StorageUtil.getExternalStorageRoots(appContext);
        ArrayList musicDirs = new ArrayList();

        for (String root : roots) {
            // The capitalised name is tried first, so a root that holds both folders yields only
            // Music.
            File[] candidates = { new File(root, "Music"), new File(root, "music") };
            // take the first candidate directory that exists
            File match = null;
            Iterator iterator = CollectionsKt.listOf(candidates).iterator();
            while (iterator.hasNext()) {
                File candidate = (File) iterator.next();
                if (candidate.exists()) {
                    match = candidate;
                    break;
                }
            }
            // A root with neither folder adds nothing.
            String path = match != null ? match.getAbsolutePath() : null;

            if (path != null) {
                musicDirs.add(path);
            }
        }

        // Converting to a set drops duplicate paths; the public Music directory is added even when
        // no root had a music folder, and the add changes nothing if the same string is already
        // present.
        Set<String> unique_music_dirs = CollectionsKt.toMutableSet(musicDirs);
        String mediadir = FileResolver.canonicalPathOf(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC));

        unique_music_dirs.add(mediadir);
        return unique_music_dirs;
    }
}
