package prirelor.gmmp.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import prirelor.gmmp.data.cue.CUEFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * File helpers of the older screens and the scanner: paths from URIs, normalised paths, the
 * "|"-separated folder lists the settings keep, and cue sheet detection.
 */
public class FileUtils {
    private FileUtils() {
    }

    /**
     * The file path of a file or media URI, or null when it has none.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    if (column >= 0) {
                        return cursor.getString(column);
                    }
                }
            } catch (RuntimeException e) {
                Logger.error("FileUtils", "No path for " + uri + ": " + e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }

    public static String getPathFromUri(Context context, Uri uri) {
        return getPath(context, uri);
    }

    public static boolean isCueSheet(File file) {
        return file != null && StringUtil.hasExtension(file.getName(), CUEFile.SUPPORTED_FILETYPES);
    }

    public static File toFile(String path) {
        return new File(path);
    }

    /**
     * The canonical file (symbolic links resolved), or the absolute file when that fails.
     */
    public static File normalizedFile(File file) {
        try {
            return file.getCanonicalFile();
        } catch (IOException e) {
            return file.getAbsoluteFile();
        }
    }

    public static String normalizedPath(File file) {
        return normalizedFile(file).getPath();
    }

    /**
     * The paths of a "|"-separated list, without empty entries.
     */
    public static ArrayList<String> splitPaths(String paths) {
        ArrayList<String> result = new ArrayList<>();
        if (paths == null) {
            return result;
        }
        for (String path : paths.split("[|]")) {
            if (path.trim().length() > 0) {
                result.add(path);
            }
        }
        return result;
    }
}
