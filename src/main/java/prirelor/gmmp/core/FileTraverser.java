/*
 * Finds the next or previous folder or file holding supported music, staying inside the root
 * folders and outside the ignored folders that update reads from shared preferences. Entries are
 * sorted by name, ascending when moving forward and descending when moving backward.
 * findNextMusicFile and findPrevMusicFile move within the current file's folder and, past its end,
 * ask findMusicFolder for the neighbouring music folder and take that folder's first file in the
 * scan direction. findMusicFolder walks depth-first: going forward it checks the current folder's
 * subfolders, then the parent's later subfolders, and climbs until the parent falls outside the
 * roots. m_RecursionCount is shared by the nested scans and limits how deep they go.
 */
package prirelor.gmmp.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import prirelor.gmmp.data.scanner.FileScanService;
import prirelor.gmmp.util.FileComparator;
import prirelor.gmmp.util.GMLog;
import prirelor.gmmp.util.SupportedFileFilter;

import java.io.File;
import java.util.Arrays;

public class FileTraverser {
    private static final String TAG = "FileTraverser";

    /**
     * Counts the scanSubFoldersForMusicFolder calls currently active. Each call increments it on
     * entry and decrements it on exit.
     */
    int m_RecursionCount;
    boolean m_UseNoMediaFile;
    /**
     * Scan roots. isValidFolder checks folder paths against them as prefixes, and isParentFolder
     * checks for exact equality.
     */
    File[] m_ParentFolders;
    /**
     * Folders to skip. A folder is rejected when its path contains any of these paths.
     */
    File[] m_IgnoreFolders;

    public FileTraverser(Context context) {
        // Reads the folder settings first, so the roots are ready before any search.
        update(context);

        m_RecursionCount = 0;
    }

    /**
     * Rereads the preferences, so it can be called again after the settings change.
     */
    public void update(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        m_UseNoMediaFile = preferences.getBoolean("scanner_follow_no_media", true);

        String string_type = preferences.getString("file_scan_folders_string", FileScanService.PREF_SCAN_FOLDERS_DEFAULT);
        String string_ignore_type = preferences.getString("file_ignore_folders", "");

        // An empty string leaves m_ParentFolders as it was, which is null on the first call. A
        // string made only of separators, such as "|", splits into zero parts and sets it to null.
        if (!string_type.equals("")) {
            String[] parents = string_type.split("[|]");

            if (parents.length > 0) {
                m_ParentFolders = new File[parents.length];

                for (int i = 0; i < parents.length; i++)
                    m_ParentFolders[i] = new File(parents[i]);
            } else
                m_ParentFolders = null;
        }

        // Without any roots, the scan falls back to external storage, or to a fixed path when that
        // returns null.
        if (m_ParentFolders == null) {
            m_ParentFolders = new File[1];
            m_ParentFolders[0] = Environment.getExternalStorageDirectory();

            if (m_ParentFolders[0] == null)
                m_ParentFolders[0] = new File("/mnt/sdcard/");
        }

        // As with the roots, an empty string keeps the previous ignore list.
        if (!string_ignore_type.equals("")) {
            String[] ignore_folders = string_ignore_type.split("[|]");

            if (ignore_folders.length > 0) {
                m_IgnoreFolders = new File[ignore_folders.length];

                for (int i = 0; i < ignore_folders.length; i++)
                    m_IgnoreFolders[i] = new File(ignore_folders[i]);
            } else
                m_IgnoreFolders = null;
        }
    }

    public File findNextMusicFolder(File folder) {
        File music_folder = findMusicFolder(folder, false, true);

        // fall back to parent scans if done from parent
        if (music_folder == null && isParentFolder(folder))
            music_folder = scanForChildMusicFolder(folder, false);

        return music_folder;
    }

    public File findPrevMusicFolder(File folder) {
        File music_folder = findMusicFolder(folder, true, true);

        // fall back to parent scans if done from parent
        if (music_folder == null && isParentFolder(folder))
            music_folder = scanForChildMusicFolder(folder, true);

        return music_folder;
    }

    /**
     * Returns the file after the given one in the same folder. After the last file, it returns the
     * first file of the next music folder, or null when none is found.
     */
    public File findNextMusicFile(File music_file) {
        File abs_file = music_file.getAbsoluteFile();
        File folder = abs_file.getParentFile();

        return scanForMusicFile(folder, abs_file, false);
    }

    public File findPrevMusicFile(File music_file) {
        File abs_file = music_file.getAbsoluteFile();
        File folder = abs_file.getParentFile();

        return scanForMusicFile(folder, abs_file, true);
    }

    /****************************************************************************
     * Private methods
     ****************************************************************************/

    private File findMusicFolder(File folder, boolean search_backwards, boolean folders_only) {
        // DEPTH FIRST
        // check children first for down scan
        if (!search_backwards && folders_only) {
            // check folder (if allowed)
            File music_folder = scanForMusicFolder(folder, folder, search_backwards, folders_only);

            // Going forward, a music folder anywhere below the current folder comes first. Passing
            // current_only as true skips the current folder itself, so the search moves on from
            // it.
            if (music_folder != null)
                return music_folder;
        }

        // check parent
        File parent = folder.getParentFile();

        // The parent must lie under a root and outside the ignored folders. This check ends the
        // upward climb, so the walk never leaves the configured roots.
        if (parent == null || !isValidFolder(parent)) {
            if (parent == null)
                GMLog.e(TAG, "folder invalid: ");
            else
                GMLog.e(TAG, "folder invalid: " + parent.getAbsolutePath());

            return null;
        }

        // scan the parent, skipping past the current folder
        File parent_folder = scanForMusicFolder(parent, folder, search_backwards, true);

        // The recursive call passes false, so the parent's subfolders, already scanned above, are
        // not scanned again before climbing further.
        if (parent_folder == null)
            parent_folder = findMusicFolder(parent, search_backwards, false);

        // For example, going forward from /m/b with siblings /m/a, /m/b and /m/c, scanning /m
        // skips to /m/c and returns it or one of its subfolders if either holds music. Otherwise
        // the climb continues from /m.
        return parent_folder;
    }

    /**
     * Going forward, the folder itself is checked (unless current_only is set) before its
     * subfolders. Going backward, the subfolders come first and the folder itself last, ignoring
     * current_only.
     */
    private File scanForMusicFolder(File folder, File exclude, boolean search_backwards, boolean current_only) {
        if (!search_backwards) {
            File music_folder = scanFolderForMusicFolder(folder, exclude, current_only);

            if (music_folder == null)
                music_folder = scanSubFoldersForMusicFolder(folder, exclude, search_backwards);

            return music_folder;
        } else {
            File music_folder = scanSubFoldersForMusicFolder(folder, exclude, search_backwards);

            if (music_folder == null)
                music_folder = scanFolderForMusicFolder(folder, exclude, false);

            return music_folder;
        }
    }

    /**
     * Returns the folder when it directly contains at least one file the filter accepts.
     * current_only always gives null. exclude is not used here.
     */
    private File scanFolderForMusicFolder(File folder, File exclude, boolean current_only) {
        if (!current_only) {
            File[] files = folder.listFiles(new SupportedFileFilter(true, false, false));

            if (files != null && files.length > 0) {
                return folder;
            }
        }

        return null;
    }

    private File scanSubFoldersForMusicFolder(File folder, File exclude, boolean search_backwards) {
        File[] files = folder.listFiles(new SupportedFileFilter(false, false, true));

        // listFiles gives null when the folder cannot be listed, which ends this branch.
        if (files == null)
            return null;

        // sort files
        if (search_backwards)
            Arrays.sort(files, FileComparator.getNameDesc());
        else
            Arrays.sort(files, FileComparator.getNameAsc());

        // scan sub folders
        File current_folder = exclude;

        // update start index
        int start_index = 0;

        // find current folder
        if (current_folder != null) {
            // Finds exclude in the sorted list and starts after it, so with [a, b, c] and exclude
            // b, only c is scanned. Once found, exclude is cleared so deeper scans skip nothing.
            // If it is not found, scanning starts at 0 and exclude is passed down.
            for (int i = 0; i < files.length; i++) {
                if (current_folder.equals(files[i])) {
                    start_index = i + 1;

                    // lazy excludes
                    current_folder = null;

                    break;
                }
            }
        }

        // Once 50 nested calls are active, deeper calls skip the loop and return null. The
        // decrement below runs in every case, so the count goes back to its earlier value.
        File music_folder = null;

        // lazy recursion cap
        if (m_RecursionCount++ < 50) {
            for (int i = start_index; i < files.length; i++) {
                music_folder = scanForMusicFolder(files[i], current_folder, search_backwards, false);

                if (music_folder != null)
                    break;
            }
        }

        m_RecursionCount--;

        return music_folder;
    }

    /**
     * Scans every child in sort order with nothing excluded, returning the first music folder
     * found at any depth.
     */
    private File scanForChildMusicFolder(File folder, boolean search_backwards) {
        File[] files = folder.listFiles(new SupportedFileFilter(false, false, true));

        if (files != null) {
            // sort files
            if (search_backwards)
                Arrays.sort(files, FileComparator.getNameDesc());
            else
                Arrays.sort(files, FileComparator.getNameAsc());

            File music_folder = null;

            for (int i = 0; i < files.length; i++) {
                music_folder = scanForMusicFolder(files[i], null, search_backwards, false);

                if (music_folder != null)
                    return music_folder;
            }

            // Always null here, since a match would already have returned.
            return music_folder;
        }

        return null;
    }

    /**
     * Valid when the absolute path starts with some root's path and contains no ignored path. For
     * example, with root /sdcard and ignore /sdcard/Podcasts, /sdcard/Podcasts/x is rejected.
     */
    private boolean isValidFolder(File folder) {
        // without parent folders nothing is valid
        if (m_ParentFolders == null)
            return false;

        String folder_path = folder.getAbsolutePath();

        // check for enclosing parent
        boolean found_parent = false;

        for (File aParent : m_ParentFolders) {
            String parent_path = aParent.getAbsolutePath();

            if (folder_path.startsWith(parent_path)) {
                found_parent = true;
                break;
            }
        }

        if (!found_parent)
            return false;

        // check for ignored parents
        if (m_IgnoreFolders != null) {
            for (File aIgnore : m_IgnoreFolders) {
                String parent_path = aIgnore.getAbsolutePath();

                if (folder_path.contains(parent_path))
                    return false;
            }
        }

        return true;
    }

    private File scanForMusicFile(File folder, File exclude, boolean search_backwards) {
        File[] files = folder.listFiles(new SupportedFileFilter(true, false, false));

        if (files == null)
            return null;

        // sort files
        if (search_backwards)
            Arrays.sort(files, FileComparator.getNameDesc());
        else
            Arrays.sort(files, FileComparator.getNameAsc());

        // scan for files
        File current_childfile = exclude;

        // find current playing music
        int start_index = 0;
        // When exclude is null or not in the list, start_index stays 0 and the first file is
        // returned.
        if (current_childfile != null) {
            for (int i = 0; i < files.length; i++) {
                if (current_childfile.equals(files[i])) {
                    start_index = i + 1;

                    break;
                }
            }
        }

        File next_file = null;

        // play next track
        if (start_index < files.length)
            next_file = files[start_index];
        else {
            // get next folder (if available)
            File next_folder = findMusicFolder(folder, search_backwards, true);

            // Passing null as exclude makes the recursive call return that folder's first file in
            // the scan direction.
            if (next_folder != null)
                next_file = scanForMusicFile(next_folder, null, search_backwards);
        }

        return next_file;
    }

    /**
     * Exact match against a root. A subfolder of a root does not count.
     */
    private boolean isParentFolder(File folder) {
        if (m_ParentFolders == null)
            return false;

        for (File aParent : m_ParentFolders) {
            if (aParent.equals(folder))
                return true;
        }

        return false;
    }
}
