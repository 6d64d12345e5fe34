package prirelor.gmmp.util;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Stack;

/**
 * Helpers for locating files on the device from full, partial or backslash-separated paths.
 */
public class FileUtil
{
    private static final String TAG = "FileUtil";

    /*
     * Convert a filename to a File object, trying several techniques
     * 
     * @param Filename the filename to find on the device
     * 
     * @param Parent An explicit path to try and find the file in. Passing null here skips the parent checks of the segment scan.
     * 
     * @param ScanPaths an array of additional paths to try
     */
    public static File findFileOnDevice(String Filename, String Parent, String[] ScanPaths)
    {
        File ret_file = null;

        // A null Filename skips every check and returns null.
        if (Filename != null)
        {
            /* most likely case, the fully specified file exists */
            ret_file = new File(Filename);
            if (ret_file.exists())
            {
                return (ret_file);
            }

            // Force slashes forward
            String mod_filename = Filename.replace('\\', '/');

            /* check supplied parent */
            ret_file = new File(Parent, mod_filename);
            // With a null Parent this resolves the forward-slash name alone, the same as the first
            // check.
            if (ret_file.exists())
            {
                return (ret_file);
            }

            /* global scan */
            ret_file = findFileInScanPaths(mod_filename, ScanPaths);
            if (ret_file != null)
            {
                return (ret_file);
            }

            /* split into segments and try a iterative approach */
            String[] split_list = mod_filename.split("/");
            // Example: a/b/c.mp3 tries c.mp3, then b/c.mp3, then a/b/c.mp3, each under every scan
            // path and then under Parent. A leading slash adds an empty first segment.
            if (split_list != null && split_list.length > 0)
            {
                Stack<String> segments = new Stack<String>();
                segments.addAll(Arrays.asList(split_list));

                String partial_filename = null;
                while (segments.size() > 0)
                {
                    if (partial_filename == null)
                    {
                        /* start with last segment */
                        partial_filename = segments.pop();
                    }
                    else
                    {
                        /* prepend next segment */
                        partial_filename = segments.pop() + "/" + partial_filename;
                    }

                    // Shortest suffix first; at each length the scan paths are tried before
                    // Parent.
                    ret_file = findFileInScanPaths(partial_filename, ScanPaths);
                    if (ret_file != null)
                    {
                        return (ret_file);
                    }

                    /* checks parent too! */
                    if (Parent != null)
                    {
                        ret_file = findFileInScanPaths(partial_filename, new String[] { Parent, });
                        if (ret_file != null)
                        {
                            return (ret_file);
                        }
                    }

                }
            }
        }

        return (null);
    }

    /**
     * Walks through all of the global scan paths looking for a filename specified
     * 
     * @param FilenameToFind A relative filename to find
     * @param ScanPaths An array of absolute scan paths
     * @return Returns a file if found, or null if not found
     */
    public static File findFileInScanPaths(String FilenameToFind, String[] ScanPaths)
    {
        File ret_file;

        // ScanPaths must not be null; iterating a null array throws NullPointerException.
        for (String scan_path : ScanPaths)
        {
            File scan_file = new File(scan_path);

            // Roots that do not exist are skipped, and the first root that contains the file wins.
            if (scan_file.exists())
            {
                ret_file = new File(scan_file, FilenameToFind);
                if (ret_file.exists())
                {
                    return (ret_file);
                }
            }
        }

        return (null);
    }

    /*
     * Prefixes the path with /mnt if such a file exists there.
     * Paths already under /mnt and all others are passed along.
     * 
     * @param Path target path
     * 
     * @return a File
     */
    public static File externalPathToFile(String Path)
    {
        File ret_file;

        // Plain text prefix test, so any path that begins with /mnt is kept unchanged.
        if (Path.startsWith("/mnt"))
        {
            ret_file = new File(Path);
        }
        else
        {
            File mnt_file;
            // The child is joined under /mnt, e.g. /sdcard/a.mp3 becomes /mnt/sdcard/a.mp3.
            mnt_file = new File("/mnt", Path);
            if (mnt_file.exists())
            {
                ret_file = mnt_file;
            }
            else
            {
                ret_file = new File(Path);
            }
        }

        /* try and get a canonical path */

        try
        {
            // Resolves symlinks and relative parts; if that fails, the uncanonical file is
            // returned.
            ret_file = ret_file.getCanonicalFile();
        }
        catch (IOException e)
        {
        }

        return (ret_file);
    }

    /**
     * Returns a representative name for the parent folder of the file
     * 
     * @param ChildFile the child file to get the parent folder of
     * @return the name of the parent folder in a format
     */
    public static String getFolderName(File ChildFile)
    {
        // Example: /sdcard/music/a.mp3 gives /music/, and a file with no parent gives an empty
        // string.
        String folder_name = "";

        File parent_file = ChildFile.getParentFile();
        if (parent_file != null)
        {
            folder_name = "/" + parent_file.getName() + "/";
        }

        return (folder_name);
    }

    /**
     * Returns the DATA column of the first row for TheUri, or null when the query has no rows or
     * anything throws.
     */
    public static String getFilenameFromUri(Activity TheActivity, Uri TheUri)
    {
        String filename = null;
        Cursor cursor = null;

        try
        {
            cursor = TheActivity.getContentResolver().query(TheUri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
            if (cursor.moveToFirst())
            {
                filename = cursor.getString(column_index);
            }
        }
        catch (Exception ex)
        {
            GMLog.e(TAG, ex);
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        return (filename);
    }
}
