package app.media2;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import prirelor.gmmp.data.cue.CUEFile;
import prirelor.gmmp.util.Logger;
import prirelor.gmmp.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Locale;

/**
 * File names, extensions and small file writes; paths from URIs, normalised paths, the
 * "|"-separated folder lists the settings keep, and cue sheet detection.
 */
public final class FileUtils {
    private FileUtils() {
    }

    /** The name of the file, with its extension. */
    public static String getFileName(File file) {
        return file.getName();
    }

    public static String fileName(File file) {
        return file.getName();
    }

    public static String nameOf(File file) {
        return file.getName();
    }

    public static String nameOfFile(File file) {
        return file.getName();
    }

    /** The extension of the file's name (after the last dot), or "" when it has none. */
    public static String getExtension(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /** The name of the file without its extension. */
    public static String baseName(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    /** The name a file is shown under: its name without the extension. */
    public static String displayNameOf(File file) {
        return baseName(file);
    }

    /** The kind of file shown in track details: its extension in capitals (as "MP3"). */
    public static String getFileType(File file) {
        return getExtension(file).toUpperCase(Locale.ROOT);
    }

    /** The file's full path as shown to the user ("" for no file). */
    public static String toDisplayPath(File file) {
        return file == null ? "" : file.getAbsolutePath();
    }

    /** Writes the text to the file in UTF-8, replacing what it held. */
    public static void writeText(File file, String text) throws IOException {
        java.nio.file.Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** Makes the folder (and the folders above it) unless it exists. */
    public static void ensureDirectory(File folder) {
        if (!folder.exists()) {
            folder.mkdirs();
        }
    }

    /** Makes the folder the file goes in unless it exists. */
    public static void ensureParentDirectory(File file) {
        File parent = file.getParentFile();
        if (parent != null) {
            ensureDirectory(parent);
        }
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
